/*
 * Fetches the home screen's dynamic product lists for one category group from the shop API and
 * shows them, keeping a copy of the JSON array on the device. The constructor builds the URL and
 * starts the request at once. A successful response is cached, then the background task writes the
 * cache again and, back on the UI thread, reads the file and hands the parsed array to ReadJson,
 * which rebuilds G.item_dynamic_lists_home and the HomeActivity views. When offline at start, or
 * after a failed request while online, the cached file is shown instead, and a failure while
 * online raises a snackbar whose refresh action repeats the request.
 */
package ir.eltevan.app.chidane.getjson;

import android.os.AsyncTask;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.adapter.SetMenuPart1;
import ir.eltevan.app.chidane.adapter.SetMenuPart2;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemDynamicListsHome;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetDynamicListsHome {

    public int Group;
    public String Url;
    /**
     * Last successful response; the getJson task writes this field, not its own argument, to the
     * cache.
     */
    public JSONArray responseJson;
    String dateexpire1, dateexpire2, dateexpire3;
    private String sdPath;

    public GetDynamicListsHome(int Group) {
        this.Group = Group;
        // Cache file name under G.DIR_FILE_JSON; it is the same for every Group, so each instance
        // overwrites the cache of the one before.
        sdPath = "DynamicListsHome.dll";

        // Group 0 means no category, and the path gets the literal segment null, as in
        // .../category/null/groupproducts; Group 5 gives .../category/5/groupproducts, and both
        // end with Urls.ORDERBYSORT.
        if (Group == 0)
            Url = "http://shop-api.example/api/category/null/groupproducts" + Urls.ORDERBYSORT;
        else
            Url = "http://shop-api.example/api/category/" + Group + "/groupproducts" + Urls.ORDERBYSORT;

        // The request starts from the constructor, so creating an instance is enough to load the
        // lists.
        getApi();
    }

    private void getApi() {

        // The stored login value, or empty if none, is copied into G.cookie and sent as the
        // .AspNet.ApplicationCookie cookie on the API domain, so each call, a retry included, uses
        // the current login.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.get(Url, new JsonHttpResponseHandler() {

            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {
                // Cached lists are shown early only when offline; online, the screen waits for the
                // response.
                if (file.exists() && !G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                G.createCacheFile(G.context, sdPath, response.toString());

                responseJson = response;

                // Parsing and view building happen in getJson's onPostExecute, which runs on the
                // UI thread where the HomeActivity views may be changed.
                new getJson().execute(response);
                // An empty array builds no lists, so the progress indicator is stopped here.
                if(response.length() <=0) CustomProgress.Stop();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                File file = new File(G.DIR_FILE_JSON + sdPath);
                // The cache is shown here only while online; when offline, onStart has already
                // shown it.
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }

                // Online, the snackbar stops the progress and offers a retry; offline, only the
                // progress is stopped.
                if (G.checkOnlineState()) showSnackBar(G.currentActivity.getWindow().getDecorView());
                else CustomProgress.Stop();

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }

                if (G.checkOnlineState()) showSnackBar(G.currentActivity.getWindow().getDecorView());
                else CustomProgress.Stop();

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }

                if (G.checkOnlineState()) showSnackBar(G.currentActivity.getWindow().getDecorView());
                else CustomProgress.Stop();

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private class getJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected String doInBackground(JSONArray... j) {
            // Ignores its argument j and writes responseJson, the same data onSuccess has just
            // cached.
            G.createCacheFile(G.context, "DynamicListsHome.dll", responseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            getFromCard("DynamicListsHome.dll");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Reads the cached file and passes the parsed array to ReadJson; text that does not parse as a
     * JSON array is logged and leaves the screen as it was.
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

    private void ReadJson(JSONArray response) {
        // A retry after a failure that showed the cached lists reads the lists again: the earlier
        // entries and their views (all but the grid that ends lnrGridMainHome) are replaced.
        G.item_dynamic_lists_home.clear();
        HomeActivity.lnrContentListHome.removeAllViews();
        HomeActivity.lnrGridMainHome.removeViews(0, HomeActivity.lnrGridMainHome.getChildCount() - 1);
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject items = response.getJSONObject(i);
                // Id, Name and Expire are required: if one is missing, the JSONException skips
                // only this entry, while later entries keep their own index i, so a gap can appear
                // in the positions passed to createListview.
                int Id = items.getInt("Id");
                String Name = items.getString("Name");
                String Expire = items.getString("Expire");
                int CategoryId = 0;
                // isNull is true for an absent key as well as for JSON null, so either case leaves
                // CategoryId at 0.
                if (items.isNull("CategoryId") == false)
                    CategoryId = items.getInt("CategoryId");

                final ItemDynamicListsHome dynamicListsHome = new ItemDynamicListsHome();
                dynamicListsHome.id = Id;
                dynamicListsHome.category_id = CategoryId;
                dynamicListsHome.name = Name;
                dynamicListsHome.expire = Expire;

                G.item_dynamic_lists_home.add(dynamicListsHome);

                HomeActivity.createListview(dynamicListsHome,i);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both are built once, after all entries are added, and no reference to them is kept.
        SetMenuPart1 setMenuPart1 = new SetMenuPart1();
        SetMenuPart2 setMenuPart2 = new SetMenuPart2();
    }

    public void showSnackBar(View view) {

        // The progress indicator is stopped first, since the snackbar waits indefinitely for the
        // user.
        CustomProgress.Stop();

        Snackbar snackbar = Snackbar
                .with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // A new progress indicator is created for the current activity, then
                        // getApi builds a fresh client and reads the login value again.
                        CustomProgress customProgress = new CustomProgress(G.currentActivity);
                        getApi();
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The stored direction setting picks the last argument of show, 0 when left-to-right and 1
        // otherwise.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b)
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        else
            SnackbarManager.show(snackbar, G.currentActivity, 1);
    }
}
