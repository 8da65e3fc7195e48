/*
 * Loads the home screen's shortcut tiles from the category shortcuts endpoint, sending the saved
 * login cookie plus shop and device headers. A successful JSON array is written to a cache file. A
 * background task then writes it again and, on the UI thread, reads the file back, parses each
 * entry into the shared shortcut list and binds the home grid. When the device is offline at
 * start, or a request fails while online, the cached file is parsed instead. Calling the
 * constructor is enough to start the request, and results land in shared static state rather than
 * being returned.
 */
package ir.eltevan.app.chidane.getjson;

import android.os.AsyncTask;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.adapter.AdapterGridViewShortCutsMain;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemShortcutHome;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GetShortCatsHome {

    /**
     * Cache file name, appended to G.DIR_FILE_JSON by every read and write here, so the handler
     * and the background task share one file.
     */
    private String sdPath = "ShortCatsHome.dll";

    /**
     * The background task writes this field rather than its parameters, so it must be assigned
     * before the task is executed, as in onSuccess.
     */
    public JSONArray mresponse;

    public GetShortCatsHome() {

        getShortCat();
    }

    private void getShortCat() {

        // If no login has been saved, the cookie value is the default passed here.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("gallery.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("http://gallery.example/api/category/null/shortcuts?$orderby=Sort", new JsonHttpResponseHandler() {

            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {

                // offline: show the cached shortcuts
                boolean exist = file.exists();
                // The cache is parsed only when it exists and the device is offline; the request
                // still goes ahead, so later callbacks may fire as well.
                if (exist && !G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The same content is written again in doInBackground.
                G.createCacheFile(G.context, sdPath, response.toString());
                mresponse = response;
                new getJson().execute(response);
            }

            @Override
            public void onFailure(int statodCode, Header[] header, String responseString, Throwable throwable) {

                File file = new File(G.DIR_FILE_JSON + sdPath);
                // The cache is used only while online. The offline case was already served in
                // onStart, so this check stops the cache from being parsed a second time.
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
                super.onFailure(statodCode, header, responseString, throwable);
            }

            @Override
            public void onFailure(int statodCode, Header[] header, Throwable throwable, JSONArray errorResponse) {

                File file = new File(G.DIR_FILE_JSON + sdPath);
                // Same fallback rule for a failure that carries a JSON array body.
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
                super.onFailure(statodCode, header, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statodCode, Header[] header, Throwable throwable, JSONObject errorResponse) {

                File file = new File(G.DIR_FILE_JSON + sdPath);
                // Same fallback rule for a failure that carries a JSON object body.
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
                super.onFailure(statodCode, header, throwable, errorResponse);
            }
        });
    }

    /**
     * A cache file that does not parse as a JSON array is only logged; nothing is added to the
     * list and the grid is left untouched.
     */
    private void getFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class getJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {

            G.createCacheFile(G.context, sdPath, mresponse.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Parses the file that was just written rather than the in-memory array, so the online
            // and offline paths share one parsing route.
            getFromCard(sdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private void ReadJson(JSONArray response) {

        // Each entry is parsed on its own. A missing Id, PicLink, Description or Link skips only
        // that entry, while Color falls back to "6f6f6f" and LinkType falls back to 0.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject items = response.getJSONObject(i);

                int Id = items.getInt("Id");
                String PicLink = items.getString("PicLink");
                String Title = items.getString("Description");
                String Color = items.optString("Color", "6f6f6f");
                String Link = items.getString("Link");
                int LinkType = items.optInt("LinkType",0);

                ItemShortcutHome itemCategory = new ItemShortcutHome();

                itemCategory.id = Id;
                itemCategory.color = Color;
                itemCategory.title = Title;
                itemCategory.link_type = LinkType;
                itemCategory.link = Link;
                // The image URL is the Urls.IMAGE prefix followed by the relative PicLink, for
                // example Urls.IMAGE + "a.jpg".
                itemCategory.pic_link = Urls.IMAGE + PicLink;
                G.item_shortcut_home.add(itemCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty list hides the grid, but the adapter is still set, and nothing here makes the
        // grid visible again.
        if (G.item_shortcut_home.size() <= 0)
            HomeActivity.grdMain.setVisibility(View.GONE);

        HomeActivity.grdMain.setAdapter(new AdapterGridViewShortCutsMain());
    }
}
