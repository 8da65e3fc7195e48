/*
 * Fetches one product group's list from the same endpoint and URL pattern as GetListDynamicHome,
 * caches it under the same file-name pattern, and shows it in one of two news lists chosen by
 * type. The constructor fires getApi at once. On success, GetJson writes ResponseJson to the cache
 * off the main thread, then reads the file back into ReadJson, so the list is always filled from
 * the file. ReadJson fills G.item_newslist and sets an ImageAdapterListViewNews on HomeActivity's
 * or CategoryActivity's static list. On failure the cache is used if present, and a retry Snackbar
 * appears when G.checkOnlineState() is true.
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
import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.adapter.ImageAdapterListViewNews;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemNewsList;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetListNews {

    public String Url;
    public int GroupProduct;
    /**
     * Assigned in onSuccess before GetJson runs; doInBackground serializes this field, not its
     * params, so the assignment must come first.
     */
    public JSONArray ResponseJson;
    /**
     * Chooses the target in ReadJson: 1 is HomeActivity.lstNewsMainActivity and 2 is
     * CategoryActivity.lstNewsCategoryActivity. Any other value still fills G.item_newslist but
     * sets no adapter.
     */
    public int type;
    private String expire;
    /**
     * Same pattern as GetListDynamicHome, so for a given group number, e.g. 5, both classes read
     * and write "GroupProduct5.dll".
     */
    private String sdPath;

    /**
     * Construction starts the request; results land later through the handler callbacks.
     */
    public GetListNews(int groupProduct, int Type, String expire) {
        this.GroupProduct = groupProduct;
        this.Url = "http://shop-api.example/api/groupproduct/" + groupProduct + "/products" + Urls.ORDERBYSORT;
        this.type = Type;
        this.expire = expire;
        this.sdPath = "GroupProduct" + GroupProduct + ".dll";
        getApi();
    }

    private void getApi() {

        // The login value is re-read on each call, so a Snackbar retry sends the latest saved
        // login.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        // The login value is added as a cookie for the API host at root path before the request,
        // so it is sent even if the store was empty.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        // Exactly one of onSuccess or the three onFailure overloads runs for the response,
        // depending on how the body parsed.
        client.get(this.Url, new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + "GroupProduct" + GroupProduct + ".dll");
            @Override
            public void onStart() {
                // Offline with a cached copy: show the cached list right away
                if (file.exists() && !G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                ResponseJson = response;
                // The cache file is written in the background, and the list is shown only once
                // that write has completed.
                new GetJson().execute(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any failure shows the cached copy when the file exists. Without one, the current
                // list is left untouched.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }
                // The retry Snackbar appears only when G.checkOnlineState() returns true.
                if (!G.checkOnlineState()) {
                } else {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }
                if (!G.checkOnlineState()) {
                } else {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }
                if (!G.checkOnlineState()) {
                } else {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });

    }

    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {

            // Builds the name again instead of using sdPath; both give "GroupProduct" plus the
            // group number plus ".dll".
            G.createCacheFile(G.context,"GroupProduct" + GroupProduct + ".dll", ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so ReadJson can set the list adapter here.
            getFromCard("GroupProduct" + GroupProduct + ".dll");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Invalid JSON is logged and dropped, so ReadJson does not run and the lists keep their old
     * contents.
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

        ArrayList<ItemNewsList> arrayList = new ArrayList<>();
        // Cleared first, so the shared list mirrors only this response. An empty array yields an
        // empty list and an empty adapter.
        G.item_newslist.clear();
        for (int i = 0; i < response.length(); i++) {
            try {
                // Id, Name, PicLink and Serial are required; if any is missing, that one item is
                // skipped. The other fields default, e.g. no OffPrice gives 0.0 and no BrandId
                // gives 0.
                JSONObject items = response.getJSONObject(i);
                int Id = items.getInt("Id");
                String Name = items.getString("Name");
                double OffPrice = items.optDouble("OffPrice",0);
                String pic_link = items.getString("PicLink");
                String MoreDescription = items.optString("MoreDescription","");
                String Description = items.optString("Description", "");
                String Serial = items.getString("Serial");
                int BrandId = items.optInt("BrandId",0);
                double Rate = items.optDouble("Rate",0);
                int Count = items.optInt("Count",0);
                double price = items.optDouble("Price",0);

                ItemNewsList itemNewsList = new ItemNewsList();
                itemNewsList.id = Id;
                itemNewsList.name = Name;
                itemNewsList.price = price;
                itemNewsList.off_price = OffPrice;
                // Prefixes Urls.IMAGE to the server path, e.g. "b.png" becomes Urls.IMAGE +
                // "b.png".
                itemNewsList.pic_link = Urls.IMAGE + pic_link;
                itemNewsList.more_description = MoreDescription;
                itemNewsList.brand_id = BrandId;
                itemNewsList.serial = Serial;
                itemNewsList.count = Count;
                itemNewsList.rate = Rate;
                itemNewsList.price = price;
                itemNewsList.description = Description;
                itemNewsList.expire = expire;
                arrayList.add(itemNewsList);
                G.item_newslist.add(itemNewsList);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The adapter is set on a static field of the chosen activity, so that activity's list
        // must already be assigned when this runs.
        if(type==1){
            HomeActivity.lstNewsMainActivity.setAdapter(new ImageAdapterListViewNews(arrayList));
        }else if(type==2){
            CategoryActivity.lstNewsCategoryActivity.setAdapter(new ImageAdapterListViewNews(arrayList));
        }
        // Progress stops only after parsing and the adapter update. If getFromCard hits a
        // JSONException, this line is not reached.
        CustomProgress.Stop();
    }

    /**
     * Shows an indefinite message with a refresh action that calls getApi again. Unlike the
     * dynamic-home loader, it clears no shared list before retrying.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        CustomProgress progress = new CustomProgress(G.currentActivity);
                        getApi();
                    }
                });

        // Direction is always set right-to-left, independent of the panel flag used below.
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // SharedPanel.ReadLeftToRight() decides the last argument to SnackbarManager.show: 0 when
        // true, 1 when false.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 1);
        }

    }
}
