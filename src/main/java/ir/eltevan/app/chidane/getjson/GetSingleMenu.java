/*
 * Loads one mobile menu entry by id and opens the screen it describes: a child menu list, an HTML
 * or web view, an external browser, or a category load. The constructor shows a progress indicator
 * and starts the request. A JSON object response is cached to a per-id file. When no cache file
 * existed beforehand, the response is written again by a background task and read back to drive
 * ReadJson, which stops the progress indicator and starts the next activity. When offline with a
 * cache file, onStart reads it directly, and failures stop the progress indicator.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.ListMenuActivity;
import ir.eltevan.app.chidane.activity.WebViewActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GetSingleMenu {

    /**
     * Cache file name under G.DIR_FILE_JSON; for example id 12 gives "SingleMenu12.dll".
     */
    private String SdPath;

    /**
     * Assigned in onSuccess before GetJson runs; the task writes this field, not its argument.
     */
    JSONObject ResponseJson;

    private int id;

    /**
     * When online, an existing cache file is deleted first so that onSuccess finds no file and
     * opens the screen through GetJson. Offline, the file is kept for onStart to read. Every
     * branch then calls getApi.
     */
    public GetSingleMenu(int id) {

        new CustomProgress();
        this.id = id;
        SdPath = "SingleMenu" + id + ".dll";

        if (G.checkOnlineState()) {
            File file = new File(G.DIR_FILE_JSON + SdPath);
            if (file.exists()) {
                file.delete();
                getApi();
            } else {
                getApi();
            }
        } else {
            getApi();
        }
    }

    public void getApi() {
        // Same token cookie as the other loaders, scoped to MySettings.domain; the log line
        // records only whether a token is present, not its value.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain(MySettings.domain);
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        Log.d("cookie", "getApi: " + (G.cookie != null && !G.cookie.isEmpty()));
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", "" + Urls.DEVICE_TYPE);
        // Request path is /fa/mobilemenu/{id}/info on MySettings.domain.
        client.get("https://" + MySettings.domain + "/fa/mobilemenu/" + id + "/info", new JsonHttpResponseHandler() {

            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {

                boolean exists = file.exists();
                // Both operands are booleans, so the non-short-circuit & gives the same result as
                // &&: the screen opens from cache only when offline and the file exists.
                if ((G.checkOnlineState() == false) & exists) {
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Navigation is driven by the response only when no cache file exists yet;
                // otherwise the response just refreshes the cache through the write that follows.
                if (!file.exists()) {
                    ResponseJson = response;
                    Log.d("", "onSuccesshtml: " + response);
                    new GetJson().execute(response);
                }
                G.createCacheFile(G.context, SdPath, response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable) {
                super.onFailure(statusCode, header, responseString, throwable);

                // A body of exactly the text "null" opens WebViewMenuActivity with empty content
                // and NoAccess set to true; any other text failure only stops the progress
                // indicator.
                if ("null".equals(responseString)) {
                    Intent intent = new Intent(G.context, WebViewMenuActivity.class);
                    intent.putExtra("TypeHtml", "محتوا");
                    intent.putExtra("Content", "");
                    intent.putExtra("StateUrl", false);
                    intent.putExtra("NoAccess", "");
                    intent.putExtra("NoAccess", true);
                    CustomProgress.Stop();
                    G.currentActivity.startActivity(intent);
                } else {
                    CustomProgress.Stop();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // JSON error bodies only stop the progress indicator, and no screen is opened.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                CustomProgress.Stop();
            }
        });
    }

    /**
     * Parses the cache file as one JSON object; on a parse error the trace is printed, no screen
     * opens and the progress indicator stays up because ReadJson is where it stops.
     */
    private void GetFromCard(String FileName) {

        try {

            File file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);
            JSONObject jsonObject = new JSONObject(response);
            ReadJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground writes ResponseJson to the cache, then onPostExecute re-reads it on the main
     * thread so that the activity start happens on the UI thread.
     */
    private class GetJson extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            GetFromCard(SdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private void ReadJson(JSONObject response) {

        // The progress indicator stops before any navigation. The opt calls supply defaults for
        // missing keys: strings become "", HasChild false, Type 0 and Id 0.
        CustomProgress.Stop();
        response.optString("PicLink");
        String Title = response.optString("Title");
        String Content = response.optString("Content");
        String Location = response.optString("Location");
        boolean HasChild = response.optBoolean("HasChild");
        int Type = response.optInt("Type");
        int Id = response.optInt("Id");

        // An entry with children always opens the child list, whatever its Type.
        if (HasChild) {
            Intent intent = new Intent(G.context, ListMenuActivity.class);
            intent.putExtra("IdMenu", Id);
            intent.putExtra("TitleMenu", Title);
            G.currentActivity.startActivity(intent);
        } else {
            // Type 0 opens WebViewMenuActivity with inline content, and types 1 and 2 open
            // WebViewActivity with StateUrl true and false. Any value other than 0 to 4 opens
            // nothing.
            switch (Type) {
                case 0:
                    Intent intent0 = new Intent(G.context, WebViewMenuActivity.class);
                    intent0.putExtra("TypeHtml", Title);
                    intent0.putExtra("Content", Content);
                    intent0.putExtra("StateUrl", false);
                    // NoAccess is true only when Location is exactly "-1".
                    intent0.putExtra("NoAccess", Location.equals("-1"));
                    intent0.putExtra("NoAccess", Location.equals("-1"));
                    G.currentActivity.startActivity(intent0);
                    break;
                case 1:
                    Intent intent1 = new Intent(G.context, WebViewActivity.class);
                    intent1.putExtra("TypeHtml", Title);
                    intent1.putExtra("Content", Content);
                    intent1.putExtra("StateUrl", true);
                    intent1.putExtra("NoAccess", Location.equals("-1"));
                    G.currentActivity.startActivity(intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent(G.context, WebViewActivity.class);
                    intent2.putExtra("TypeHtml", Title);
                    intent2.putExtra("Content", Content);
                    intent2.putExtra("StateUrl", false);
                    intent2.putExtra("NoAccess", Location.equals("-1"));
                    G.currentActivity.startActivity(intent2);
                    break;
                case 3:
                    if (Patterns.WEB_URL.matcher(Content).matches()) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Content.contains("://") ? Content : "http://" + Content));
                        // NEW_TASK lets the browser start as its own task.
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        G.currentActivity.startActivity(browserIntent);
                    } else {
                        Intent browserIntent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        G.currentActivity.startActivity(browserIntent);
                    }
                    break;
                case 4:
                    // Content must be a decimal category id here; non-numeric Content throws
                    // NumberFormatException before the category load starts with this entry's
                    // title.
                    int Id_Category = Integer.parseInt(Content);
                    new CustomProgress(G.currentActivity);
                    new GetObjectCategory(Id_Category, Title);
                    break;
            }
        }

    }
}
