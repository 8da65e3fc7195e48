/*
 * Fetches news items from the web API, newest first, and fills the shared G.item_news list shown
 * by NewsActivity.lstNews. The constructor clears the list and calls getApi, which sends an
 * authenticated GET. Every successful response goes through GetJson: it writes the response to a
 * cache file in the background, then reloads the list from that file. The cached file is also
 * shown before the request when offline and after any failure. Failures set the activity's empty
 * view and, when online, offer a retry snackbar.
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

import ir.eltevan.app.chidane.activity.NewsActivity;
import ir.eltevan.app.chidane.adapter.AdapterNews;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemNews;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetNews {

    /**
     * Cache file name, appended to G.DIR_FILE_JSON for both writing and reading the news cache.
     */
    private String SdPath = "news.dll";

    /**
     * Set by onSuccess just before GetJson runs. GetJson's doInBackground reads this field, not
     * its parameter.
     */
    JSONArray ResponseJson;

    public GetNews() {
        G.item_news.clear();
        getApi();
    }

    public void getApi() {

        // The login value is re-read on each call, so a retry sends the latest saved value.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        // The stored value is sent as a secure application cookie for the API host and the root
        // path.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie",G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid",Urls.SHOP_ID);
        client.addHeader("device",Urls.DEVICE_TYPE);

        // The query asks the server to order news by Date descending, and ReadJson keeps that
        // order.
        client.get("https://shop-api.example/api/news?$orderby=Date%20desc", new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {

                // Offline with a cache file, the cached news is shown immediately while the
                // request is still running.
                if (file.exists() && !G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // Unlike the other fetchers, success never checks for an existing file. Each
                // response is stored and rewritten to the cache by GetJson, which then redraws
                // from it.
                ResponseJson = response;
                new GetJson().execute(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                File file = new File(G.DIR_FILE_JSON + SdPath);
                // The empty view is attached first, so an empty list shows the placeholder whether
                // or not a cache file exists.
                NewsActivity.lstNews.setEmptyView(NewsActivity.Newsempty);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                // The retry snackbar appears only when online. Offline failures rely on the cache
                // shown in onStart.
                if (G.checkOnlineState())
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                NewsActivity.lstNews.setEmptyView(NewsActivity.Newsempty);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState())
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                NewsActivity.lstNews.setEmptyView(NewsActivity.Newsempty);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState())
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void GetFromCard(String FileName) {

        // Stopping progress here covers both the cache-first path and the post-download path.
        CustomProgress.Stop();

        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            // A parse failure is only printed. The empty view is still set below, so the screen
            // falls back to its placeholder.
            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NewsActivity.lstNews.setEmptyView(NewsActivity.Newsempty);
    }

    private void ReadJson(JSONArray response) {

        // Clearing first means a second load in the same session does not list an item twice.
        G.item_news.clear();

        // getString and getBoolean throw when a key is missing, and the catch is outside the loop.
        // If the third item lacks "Title", the first two active items are kept, the rest are
        // skipped, and the adapter below is still set.
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);

                String Title = item.getString("Title");
                String Content = item.getString("Content");
                String PicLink = item.getString("PicLink");
                String Date = item.getString("Date");
                boolean IsActive = item.getBoolean("IsActive");
                int ContentType = item.optInt("ContentType", 0);
                int Visitors = item.optInt("Visitors", 0);
                int DeviceType = item.optInt("DeviceType", 0);
                int Id = item.optInt("Id", 0);
                int LangId = item.optInt("LangId", 0);

                    ItemNews task = new ItemNews();
                    task.title = Title;
                    task.content = Content;
                    // Urls.IMAGE is prefixed to the stored link to form the full image address.
                    task.pic_link = Urls.IMAGE + PicLink;
                    task.date = Date;
                    task.visitors = Visitors;
                    task.device_type = DeviceType;
                    task.is_active = IsActive;
                    task.content_type = ContentType;
                    task.id = Id;
                    task.lang_id = LangId;
                    task.is_active = IsActive;

                // Only items with IsActive true are listed. Inactive ones are parsed but dropped.
                if (IsActive) {
                    G.item_news.add(task);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set after the try block so that partly parsed results are still displayed.
        NewsActivity.lstNews.setAdapter(new AdapterNews());
    }

    public void showSnackBar(View view) {

        CustomProgress.Stop();

        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet)) // text to be displayed
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        // The list is cleared before retrying, so the new response replaces the
                        // old items rather than adding to them.
                        G.item_news.clear();
                        getApi();
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // The opposite of the stored left-to-right flag is passed as show's third argument.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, false);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, true);
        }
    }

    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {

            // Writes the kept response to the cache off the UI thread.
            G.createCacheFile(G.context ,SdPath, ResponseJson.toString());

            final String executed = "Executed";
            return executed;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread, so the list view and progress dialog can be updated from the
            // freshly written file.
            GetFromCard(SdPath);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
