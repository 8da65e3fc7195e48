/*
 * Shows one blog post whose id arrives in the "Id" intent extra. It fetches the post as a JSON
 * object from the blog API and caches it on disk in a file named after the post. getApi sends the
 * request with a stored login cookie and shop headers. After a successful response the JSON is
 * written to the cache, and the views are filled by reading that file back through GetFromCard and
 * ReadJson. When the request fails, or the device is offline at start, any cached copy is shown
 * instead, and a share button sends the title with the post's web link.
 */
package ir.eltevan.app.chidane.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.WebViewWithTitle;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class BlogContentActivity extends BaseAppCompactActivity {

    /**
     * Endpoint for this post, built in onCreate from the id; getApi needs it set before the
     * request is sent.
     */
    private String url;
    int id;

    TextView txtTitleContentPostBlog;
    TextView txtDatePostContent;
    TextView txtCountViewPost;
    ImageView imgSharePostBlog;
    WebViewWithTitle webViewContentBLog;
    JSONObject ResponseJson;

    /**
     * Cache file name relative to G.DIR_FILE_JSON. For id 42 it is BlogContent42.dll, and the
     * request handler, GetJson and GetFromCard all build the path from it.
     */
    private String SdPath;

    /**
     * Runs on each resume, so G.currentActivity points back at this screen when it returns to the
     * front after another activity set it.
     */
    @Override
    protected void onResume() {
        final ActionBar actionBar = getSupportActionBar();
        new SetActionBar(BlogContentActivity.this, actionBar, null, true);
        G.currentActivity = BlogContentActivity.this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blog_content);
        G.currentActivity = BlogContentActivity.this;

        txtTitleContentPostBlog = (TextView) findViewById(R.id.txtTitleContentPostBlog);
        txtDatePostContent = (TextView) findViewById(R.id.txtDatePostContent);
        txtCountViewPost = (TextView) findViewById(R.id.txtCountViewPost);
        imgSharePostBlog = (ImageView) findViewById(R.id.imgSharePostBlog);
        webViewContentBLog = (WebViewWithTitle) findViewById(R.id.webViewContentBLog);

        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            id = extera.getInt("Id");
            setTitle("");
            // The id goes into both the API path and the cache name, so each post has its own
            // cache file.
            url = "http://shop.example/api/blog/" + id;
            SdPath = "BlogContent"+ id +".dll";
        }
        // The progress shown here is ended by CustomProgress.Stop, which ReadJson and each failure
        // handler call.
        new CustomProgress();
        getApi();

        imgSharePostBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The shared text is the title, a newline, then MySettings.domain with
                    // /fa/blog/post/ and the id, so post 42 ends in /fa/blog/post/42. The title is
                    // read from the view, so before ReadJson runs it is whatever the layout holds.
                    G.ShareLinkApp(txtTitleContentPostBlog.getText().toString() + "\n" + MySettings.domain + "/fa/blog/post/" + id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getApi() {
        // The login token saved under INFOLOGIN/pk (empty when never saved) is put into G.cookie
        // and sent as the .AspNet.ApplicationCookie cookie for shop.example, path /, so it
        // accompanies the request to url.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.get(url, new JsonHttpResponseHandler() {

            // Resolved once when the handler is created, so every callback tests the same cache
            // file.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // With a cache file and no connection, the cached post is shown at once; when
                // online, nothing is shown here and the screen waits for the response. The request
                // is sent either way, and with no cache file nothing happens here.
                if (file.exists()) {
                    if(!G.checkOnlineState()){
                        GetFromCard(SdPath);
                    }else{
                        return;
                    }
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {

                // The response is cached here on the UI thread and written again by GetJson in the
                // background. The views are filled only after that task finishes, from the file.
                G.createCacheFile(G.context, SdPath, response.toString());

                ResponseJson = response;
                new GetJson().execute(ResponseJson);

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // All three failure overloads act alike: they stop the progress and fall back to
                // the cached post if the file exists, online or not. With no cache the views keep
                // the layout's contents.
                CustomProgress.Stop();
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    private void GetFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            // The whole file is parsed as one JSON object; a parse error is only logged and the
            // views stay unchanged.
            String response = G.readFile(file);
            JSONObject jsonObject = new JSONObject(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ReadJson(JSONObject response) {
        // Each key read here must exist with the right type. A missing key throws JSONException
        // and skips all the view updates below, but the progress is still stopped after the catch.
        try {

            String Title = response.getString("Title");
            String Content = response.getString("Content");
            response.getString("PageDescription");
            response.getString("PicLink");
            String PublishDate = response.getString("PublishDate");
            response.getInt("Id");
            int Visits=response.getInt("Visits");
            response.getBoolean("Show");

            txtTitleContentPostBlog.setText(Title);

            webViewContentBLog.loadDataWithBaseURL(null, Content, "text/html", "utf-8", null);
            // Concatenating with an empty string turns the count into text; setText with a bare
            // int would be taken as a string resource id.
            txtCountViewPost.setText(""+Visits);

            String date = PublishDate;
            // Only dates of at least ten characters are converted; a shorter value leaves the date
            // view untouched.
            if (date.length() > 9) {
                // year, month and day are cut out by their offsets from the start of the date string
                date = date.substring(0, 10);
                // The first ten characters must read yyyy-MM-dd with digits in each part. The
                // parsed Gregorian year, month and day go to G.jCal.GregorianToPersian, and jCal's
                // toString becomes the shown date.
                int YearJ = Integer.parseInt(date.substring(0, 4));
                int MonthJ = Integer.parseInt(date.substring(5, 7));
                int DayJ = Integer.parseInt(date.substring(8, 10));
                G.jCal.GregorianToPersian(YearJ, MonthJ, DayJ);
                date =  G.jCal.toString();
                txtDatePostContent.setText(date);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomProgress.Stop();
    }

    /**
     * Background step of the success path: doInBackground rewrites the cache from the ResponseJson
     * field. Then onPostExecute, on the UI thread, reloads that file through GetFromCard to fill
     * the views.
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
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            GetFromCard(SdPath);
        }
    }
}
