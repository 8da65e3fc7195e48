/*
 * Asks the web API whether a category has subcategories and opens the matching screen. The
 * constructor stores the category id and title, builds a per-category cache name and calls getApi.
 * If a cached file exists, onStart parses it and navigates at once, and a later success only
 * refreshes the file. Without a cache, the first successful response is written by GetJson, which
 * then parses it and navigates. ReadJson starts CategoryActivity for a category with children and
 * ListProductActivity otherwise.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Intent;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemObjectCategory;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetObjectCategory {

    private int IdCategory;
    private String TitleCategory;
    /**
     * Per-category cache name. For id 12 it is "ObjectCategory12.dll", so each category keeps its
     * own file.
     */
    private String SdPath ;

    JSONObject ResponseJson;

    public GetObjectCategory(int idCategory,String titleCategory) {
        this.IdCategory = idCategory;
        this.TitleCategory = titleCategory;
        this.SdPath = "ObjectCategory" + idCategory + ".dll";
        G.item_object_category.clear();
        getApi();
    }

    public void getApi() {

        // The stored login value is re-read for every request.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        // It is attached as a secure cookie for the API host, the root path and all its endpoints.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie",G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid",Urls.SHOP_ID);
        client.addHeader("device",Urls.DEVICE_TYPE);

        // The category id is appended to the request path, so each instance queries only its own
        // category.
        client.get("https://shop-api.example/api/category/"+IdCategory , new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // No online check is made here. A cached answer navigates immediately, even while
                // the request is still running.
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);


                // Existence is checked before the write below. On a first fetch, this is the only
                // path that navigates.
                if (!file.exists()) {
                    ResponseJson = response;
                    new GetJson().execute(response);
                }

                // The cache is always refreshed. When a file already existed, onStart has already
                // navigated, so nothing opens a second time.
                G.createCacheFile(G.context ,SdPath, response.toString());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures only dismiss the progress dialog. There is no snackbar or cache read
                // here, so without a cached file nothing opens.
                CustomProgress.Stop();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    /**
     * Parses the cached object. A JSONException is only printed, so no screen is opened.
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

    private void ReadJson(JSONObject response) {

        try {
            // getBoolean throws if HasChild is missing or not a boolean, and then no item is added
            // and no activity starts.
            boolean HasChild = response.getBoolean("HasChild");

            ItemObjectCategory task = new ItemObjectCategory();
            task.has_child = HasChild;
            // The item is appended to the shared list, which the constructor cleared for this
            // instance.
            G.item_object_category.add(task);

            if (HasChild) {
                // Categories with children open another CategoryActivity, passing this category's
                // id as IdParent.
                Intent intent = new Intent(G.context, CategoryActivity.class);
                intent.putExtra("Title", TitleCategory);
                intent.putExtra("IdParent", IdCategory);
                G.currentActivity.startActivity(intent);
                CustomProgress.Stop();
            } else {
                // Leaf categories open the product list, passing the id as IdParentProduct with
                // IsList set to false.
                Intent intent = new Intent(G.context, ListProductActivity.class);
                intent.putExtra("IdParentProduct", IdCategory);
                intent.putExtra("IsList", false);
                intent.putExtra("Title", TitleCategory);
                G.currentActivity.startActivity(intent);
                CustomProgress.Stop();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class GetJson extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONObject... params) {

            // The cache is written off the UI thread from ResponseJson, which onSuccess sets
            // before calling execute.
            G.createCacheFile(G.context ,SdPath, ResponseJson.toString());

            final String executed = "Executed";
            return executed;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread, so starting an activity from ReadJson is allowed here.
            GetFromCard(SdPath);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
