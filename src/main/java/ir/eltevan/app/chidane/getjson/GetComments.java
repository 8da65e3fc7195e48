/*
 * Fetches the comments for one product id from the shop API and shows them in
 * UserCommentsActivity's list, caching each product's response in its own file. The constructor
 * empties the shared G.item_comments list and calls getApi. On success, the GetJson task writes
 * the response to the cache file and then rebuilds the list from that file through GetFromCard and
 * ReadJson. Every failure stops the progress indicator, attaches the empty-list placeholder and
 * falls back to the cached file when present. When the device reports being online, a failure also
 * shows a snackbar that repeats the request.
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

import ir.eltevan.app.chidane.activity.UserCommentsActivity;
import ir.eltevan.app.chidane.adapter.AdapterComments;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemComments;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetComments {

    /**
     * Set by onSuccess just before GetJson runs; GetJson.doInBackground writes this field rather
     * than its argument, so the assignment must come first.
     */
    JSONArray ResponseJson;
    /**
     * Per-product cache name built in the constructor; for example, id 42 gives "comments42.dll"
     * under G.DIR_FILE_JSON.
     */
    private String SdPath;
    private int id;

    /**
     * The id selects both the request URL and the cache file, so comments for different products
     * never share a file.
     */
    public GetComments(int id) {
        this.SdPath = "comments" + id + ".dll";
        this.id = id;
        G.item_comments.clear();
        getApi();

    }

    public void getApi() {

        // The login value saved in SharedPanel becomes the session cookie's value; if nothing is
        // saved, the value is an empty string.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client;
        client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("https://shop-api.example/api/product/" + id + "/comments", new JsonHttpResponseHandler() {

            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // When offline, show the cached copy right away
                if (file.exists() && !G.checkOnlineState()) {

                    // While offline with a cache file, comments appear before the request
                    // completes; a later success or failure reloads them from the file.
                    GetFromCard(SdPath);
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                ResponseJson = response;
                // The file write runs off the main thread, and the list is rebuilt in
                // onPostExecute only after the write returns.
                new GetJson().execute(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The placeholder is attached before any cache read, so a product with no cache
                // file shows Commentsempty instead of a blank list.
                CustomProgress.Stop();
                UserCommentsActivity.lstUserComments.setEmptyView(UserCommentsActivity.Commentsempty);

                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                // The retry snackbar appears only while G.checkOnlineState reports online;
                // offline, only the cached copy, if any, is shown.
                if(G.checkOnlineState()){
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                // Same steps as the string-body failure; the library picks the overload by the
                // kind of error body it received.
                CustomProgress.Stop();
                UserCommentsActivity.lstUserComments.setEmptyView(UserCommentsActivity.Commentsempty);

                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if(G.checkOnlineState()){
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                CustomProgress.Stop();
                UserCommentsActivity.lstUserComments.setEmptyView(UserCommentsActivity.Commentsempty);

                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if(G.checkOnlineState()){
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    /**
     * Stops the progress indicator before reading and attaches the empty view afterwards, so both
     * happen even when the cached text does not parse.
     */
    private void GetFromCard(String FileName) {
        CustomProgress.Stop();
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            // Cleared only after parsing succeeds, so an unreadable cache file leaves the current
            // comments on screen.
            G.item_comments.clear();
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserCommentsActivity.lstUserComments.setEmptyView(UserCommentsActivity.Commentsempty);
    }


    private void ReadJson(JSONArray response) {
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);


                // getString and getBoolean throw when a key is missing, and getBoolean also throws
                // unless IsApproved is true or false; the throw ends the loop, keeping the
                // comments added so far.
                String UserName = item.getString("UserName");
                String Content = item.getString("Content");
                String Date = item.getString("Date");
                boolean IsApproved = item.getBoolean("IsApproved");

                // A missing or non-numeric Id or LangId becomes 0 instead of stopping the loop.
                int Id = item.optInt("Id", 0);
                int LangId = item.optInt("LangId", 0);


                ItemComments task = new ItemComments();
                task.username = UserName;
                task.content = Content;
                task.date = Date;
                task.is_approved = IsApproved;
                task.id = Id;
                task.lang_id = LangId;
                G.item_comments.add(task);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a parse error, so the list always gets a fresh AdapterComments over
        // whatever G.item_comments holds.
        UserCommentsActivity.lstUserComments.setAdapter(new AdapterComments());

    }

    /**
     * Stops the progress indicator, then shows an indefinite snackbar with the connection error
     * text and a refresh action.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar
                .with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // Retry shows a progress dialog, clears the comments and repeats the
                        // request for the same id and cache file.
                        new CustomProgress(G.currentActivity);
                        G.item_comments.clear();
                        getApi();

                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The last argument to SnackbarManager.show is 0 when SharedPanel.ReadLeftToRight returns
        // true and 1 otherwise.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b)
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        else
            SnackbarManager.show(snackbar, G.currentActivity, 1);


    }

    /**
     * Writes the last successful response to this product's cache file on a background thread,
     * then reloads the list from that file on the main thread.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected String doInBackground(JSONArray... response) {

            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // Reading back only after doInBackground has returned ensures GetFromCard parses a
            // completely written file.
            GetFromCard(SdPath);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

}
