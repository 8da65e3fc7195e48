/*
 * Fetches the shortcut list for one category, caches it in a per-category file, fills the shared
 * G.item_shortcut_category list and binds CategoryActivity.grdCategory to a new adapter. Creating
 * an instance starts the request at once. A JSON array response is written to the cache file on a
 * background task and then read back from that file. Reading the cache file is also the fallback
 * when the device is offline at start or a request fails, so the grid is filled only from the
 * cache file. showSnackBar offers the user a retry of the same request.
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

import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.adapter.AdapterGridViewShortCutsCategory;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemShortcutCategory;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

@SuppressWarnings("deprecation")
public class GetShortCatsCategory {

    /**
     * Cache file name relative to G.DIR_FILE_JSON; for example IdCategory 7 gives
     * "ShortCatsCategory7.dll".
     */
    private String sdPath;
    public int IdCategory;
    /**
     * Last array received; getJsonAsync serializes this field rather than its execute argument, so
     * it must be assigned before the task starts.
     */
    public JSONArray ResponseJson;

    /**
     * The request is started from the constructor, so sdPath has to be set first because every
     * callback builds its file path from it.
     */
    public GetShortCatsCategory(int IdCategory) {
        this.IdCategory = IdCategory;
        sdPath = "ShortCatsCategory" + IdCategory + ".dll";
        getApi();
    }

    private void getApi() {
        // The login token comes from shared preferences (empty string when absent) and is sent as
        // the ".AspNet.ApplicationCookie" cookie through the persistent cookie store.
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
        // The category id is part of the request path, and Urls.ORDERBYSORT is appended after
        // "/shortcuts".
        client.get("https://gallery.example/api/category/" + IdCategory + "/shortcuts" + Urls.ORDERBYSORT,
                new JsonHttpResponseHandler() {

                    // Built from the same directory, prefix and id as sdPath, so it names the same
                    // cache file.
                    File file = new File(G.DIR_FILE_JSON + "ShortCatsCategory" + IdCategory + ".dll");

                    @Override
                    public void onStart() {

                        // offline: show the cached shortcuts
                        boolean exist = file.exists();
                        // Only the offline-with-cache case fills the grid early; the request still
                        // runs, and a later failure may read the same cache again.
                        if (exist && !G.checkOnlineState()) {
                            getFromSdCard(sdPath);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        // Kept in the field because getJsonAsync reads the field, not the
                        // parameter passed to execute.
                        ResponseJson = response;
                        new getJsonAsync().execute(response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable) {

                        // Each failure overload falls back to the cached copy when one exists;
                        // with no cache file nothing is shown from here.
                        File file = new File(G.DIR_FILE_JSON + sdPath);
                        if (file.exists())
                            getFromSdCard(sdPath);
                        super.onFailure(statusCode, header, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONArray errorResponse) {

                        File file = new File(G.DIR_FILE_JSON + sdPath);
                        if (file.exists())
                            getFromSdCard(sdPath);
                        super.onFailure(statusCode, header, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject errorResponse) {

                        File file = new File(G.DIR_FILE_JSON + sdPath);
                        if (file.exists())
                            getFromSdCard(sdPath);
                        super.onFailure(statusCode, header, throwable, errorResponse);
                    }
                });
    }

    /**
     * Reads the whole cache file, parses it as a JSON array and hands it to ReadJson; a parse
     * error is only printed and the grid keeps its previous content.
     */
    private void getFromSdCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the cache in doInBackground, then onPostExecute runs on the main thread and reloads
     * from the file, so the grid is touched only from the UI thread.
     */
    private class getJsonAsync extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {

            G.createCacheFile(G.context, sdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            getFromSdCard(sdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Clears the shared list first, so each load replaces the previous shortcuts instead of
     * appending to them.
     */
    private void ReadJson(JSONArray response) {

        G.item_shortcut_category.clear();
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject items = response.getJSONObject(i);

                // A missing Id, PicLink, Description, Link or LinkType throws here and only that
                // entry is skipped; Color is optional and defaults to "6f6f6f". The Description
                // field becomes the title.
                int Id = items.getInt("Id");
                String PicLink = items.getString("PicLink");
                String Title = items.getString("Description");
                String Link = items.getString("Link");

                int LinkType = items.getInt("LinkType");

                String Color = items.optString("Color", "6f6f6f");

                ItemShortcutCategory itemCategory = new ItemShortcutCategory();

                itemCategory.id = Id;
                itemCategory.color = Color;
                itemCategory.title = Title;
                itemCategory.link_type = LinkType;
                itemCategory.link = Link;
                // Relative picture paths are prefixed with Urls.IMAGE, so a PicLink of "a.jpg"
                // becomes Urls.IMAGE + "a.jpg".
                itemCategory.pic_link = Urls.IMAGE + PicLink;
                G.item_shortcut_category.add(itemCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty result hides the grid; this method never sets it back to visible.
        if (G.item_shortcut_category.size() <= 0)
            CategoryActivity.grdCategory.setVisibility(View.GONE);

        // A new adapter is set on every load, after the shared list has been refilled.
        CategoryActivity.grdCategory.setAdapter(new AdapterGridViewShortCutsCategory());
    }

    public void showSnackBar(View view) {
        // Stops the progress indicator and shows an indefinite snackbar whose refresh action shows
        // a new progress indicator and repeats getApi for the same category.
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        getApi();
                    }
                });
        // Text and layout are both forced to right-to-left.
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // The last argument to SnackbarManager.show is picked from the stored left-to-right
        // setting: 0 when it is true, 1 otherwise.
        boolean libraryDirection = SharedPanel.ReadLeftToRight();
        if (libraryDirection) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }
    }
}
