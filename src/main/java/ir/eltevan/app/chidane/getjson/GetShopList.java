/*
 * Fetches a list of shops for one group or category id from the server, caches the JSON array to a
 * file, and fills the shared shop list and the activity's list view from that file. The
 * constructor picks the URL and cache name, then starts the request at once. On success the
 * response is written to the cache in a background task and then read back from disk, so a
 * successful response reaches the screen through the file. When offline at start, or on any
 * failure, an existing cache file is shown instead, and a failure while online also offers a
 * refresh that repeats the request.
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

import ir.eltevan.app.chidane.activity.MallListShopActivity;
import ir.eltevan.app.chidane.adapter.AdapterListShopsMall;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemListShops;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetShopList {

    private String SdPath;
    /**
     * Holds the last successful response; GetJson writes this field rather than its own
     * parameters, so it must be set before the task is executed.
     */
    JSONArray ResponseJson;
    private String url;

    /**
     * For example id 5 with isList false gives the shopcategory/5/shops URL and the cache name
     * shopCategoryList5.dll. The request starts inside the constructor, so url and SdPath must be
     * assigned before getApi is called.
     */
    public GetShopList(int id, boolean isList) {
        if (isList) {
            url = "http://mallserver.example/api/ShopGroup/" + id + "/shops";
            SdPath = "shopList" + id + ".dll";
        } else {
            url = "http://mallserver.example/api/shopcategory/" + id + "/shops";
            SdPath = "shopCategoryList" + id + ".dll";
        }
        getApi(url);
    }

    public void getApi(String url){
        // The stored login token, or an empty string if none is saved, is sent as the application
        // cookie for the server domain at path "/", kept in a persistent store tied to G.context.
        G.cookie=SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        BasicClientCookie newCookie = new BasicClientCookie(
                ".AspNet.ApplicationCookie", G.cookie);

        newCookie.setDomain("mallserver.example");
        newCookie.setPath("/");

        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID_MALL);
        client.get(url, new JsonHttpResponseHandler() {

            // Built once when the handler is created and used only by the onStart check; each
            // failure overload builds its own.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // Cached data is shown immediately only when offline and a cache exists; when
                // online the list waits for the response.
                if (file.exists() && !G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Stored in the field because GetJson.doInBackground reads the field, not the
                // array passed to execute.
                ResponseJson=response;
                new GetJson().execute(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // All three failure overloads do the same thing: show the cache if present, and
                // show the refresh snackbar only when online, so an offline failure shows cached
                // data with no message.
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState()){
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState()){
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState()){
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });

    }

    /**
     * Reads the whole cache file, parses it as an array and hands it to ReadJson; if parsing fails
     * the error is printed and ReadJson is not called, so the shown list keeps its previous
     * content.
     */
    private void GetFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON +FileName);
            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the cache off the UI thread, then reloads it in onPostExecute on the UI thread, where
     * replacing the list adapter is allowed.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {

            G.createCacheFile(G.context,SdPath, ResponseJson.toString());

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

    private void ReadJson(JSONArray response) {
        // Cleared first so each load replaces the shared list instead of appending to it.
        G.item_list_shop.clear();

        try {
            // A missing key in any element throws JSONException and ends the loop; items added
            // before it stay, and the adapter below is still set with that partial list.
            for (int i = 0; i < response.length(); i++) {

                JSONObject jResponse = response.getJSONObject(i);

                String ShopName = jResponse.getString("ShopName");
                String ManagerName = jResponse.getString("ManagerName");
                String ManagerLastName = jResponse.getString("ManagerLastName");
                String ShopId = jResponse.getString("ShopId");
                String Address = jResponse.getString("Address");
                String UpdateTime = jResponse.getString("UpdateTime");
                String UpdateColor = jResponse.getString("UpdateColor");
                String PicLink = jResponse.getString("ShopPic");

                ItemListShops task = new ItemListShops();
                task.shop_name = ShopName;
                task.manager_name = ManagerName;
                task.manager_last_name = ManagerLastName;
                task.shop_id = ShopId;
                task.address = Address;
                task.update_time = UpdateTime;
                task.update_color = UpdateColor;
                // The server gives only a picture path, so it is prefixed with the image base URL.
                task.pic_link = Urls.IMAGE + PicLink;
                G.item_list_shop.add(task);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is created on every load so the list view picks up the refilled shared
        // list.
        MallListShopActivity.lstListShopMall.setAdapter(new AdapterListShopsMall());

    }

    /**
     * Stops the progress display first, then shows a snackbar that stays until dismissed, with a
     * refresh action.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh)) // action button's label
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // action button's ActionClickListener
                        CustomProgress customProgress;
                        // Refresh shows a progress display, clears G.item_brands and repeats the
                        // request with the same url, running the whole success or failure path
                        // again.
                        customProgress = new CustomProgress(G.currentActivity);
                        G.item_brands.clear();
                        getApi(url);
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button)); // action button's color
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // show snackbar on current activity

        boolean b = SharedPanel.ReadLeftToRight();
        // The saved direction flag chooses the last argument passed to show: 0 when it is true, 1
        // otherwise.
        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        }else{
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }

    }
}
