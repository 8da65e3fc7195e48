/*
 * Loads the product list of one product group over HTTP, caches it in a file named after the
 * group, and binds it to a list view on either the home or category screen. The constructor stores
 * the group id, type and expire value, builds the URL and cache name, and sends the request at
 * once. On success, GetJson writes the array to the file in the background and then parses that
 * file on the UI thread. On failure, or at start when offline with a cache, the file is parsed
 * instead. The retry snackbar appears only when G.checkOnlineState() returns true.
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
import ir.eltevan.app.chidane.adapter.ImageAdapterListViewBestSellers;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemBestSellersList;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetListBestSellers {
    /**
     * type picks the target list: 1 is the home screen, 2 is the category screen, and any other
     * value fills the list but sets no adapter.
     */
    public int GroupProduct,type;
    public JSONArray responseJson;
    public String Url;
    /**
     * expire is copied unchanged onto every parsed item. sdPath is unique per group, so group 7
     * caches to "GroupProduct7.dll" and groups do not overwrite each other's cache.
     */
    private String expire,sdPath;

    /**
     * Unlike the gallery loader, this constructor does not clear the shared list before the
     * request; ReadJson clears it when parsing.
     */
    public GetListBestSellers(int groupProduct, int type, String expire) {

        this.GroupProduct = groupProduct;
        // The group id becomes a path segment, and Urls.ORDERBYSORT is appended as the ordering
        // suffix.
        this.Url = "http://storefront.example/api/groupproduct/" + groupProduct + "/products" + Urls.ORDERBYSORT;
        this.type = type;
        this.expire = expire;
        this.sdPath = "GroupProduct" + GroupProduct+".dll";

        getApi();
    }


    /**
     * Sets up the same cookie and headers as the gallery loader, with a new client and handler on
     * each call.
     */
    private void getApi() {

        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("storefront.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get(Url, new JsonHttpResponseHandler() {
            // Built with the same expression as sdPath, so onStart checks the file that
            // getFromCard reads.
            File file = new File(G.DIR_FILE_JSON + "GroupProduct" + GroupProduct+".dll");
            @Override
            public void onStart() {
                // Offline with a cache, the cached list is shown at once while the request still
                // runs.
                if (file.exists() && G.checkOnlineState() == false)
                    getFromCard(sdPath);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                super.onSuccess(statusCode, headers, response);
                responseJson = response;
                // Parsing happens in onPostExecute, after the cache file has been written.
                new GetJson().execute(responseJson);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The cache is parsed if present. The snackbar is shown only when
                // G.checkOnlineState() returns true, so an offline failure falls back to the cache
                // without a prompt.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists())
                    getFromCard(sdPath);
                if(G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists())
                    getFromCard(sdPath);
                if(G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists())
                    getFromCard(sdPath);
                if(G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }


    /**
     * A JSONException is printed and leaves the list view unchanged.
     */
    private void getFromCard(String FileName) {

        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String readFile = G.readFile(file);
            JSONArray jsonObject = new JSONArray(readFile);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The try sits inside the loop, so an element missing Id, Name, PicLink or Serial is skipped
     * on its own while the others are kept. Each item goes into both the shared list and the local
     * list, and only the local one reaches the adapter.
     */
    private void ReadJson(JSONArray response) {

        G.item_best_sellersList.clear();
        ArrayList<ItemBestSellersList> items = new ArrayList<>();


        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject object = response.getJSONObject(i);

                int id = object.getInt("Id");
                String name = object.getString("Name");
                // Optional fields fall back to 0 or an empty string instead of throwing.
                double offPrice = object.optDouble("OffPrice", 0);
                String picLink = object.getString("PicLink");
                String moreDescription = object.optString("MoreDescription", "");
                String description = object.optString("Description", "");
                String serial = object.getString("Serial");
                int brandId = object.optInt("BrandId", 0);
                double rate = object.optDouble("Rate", 0);
                int count = object.optInt("Count", 0);
                double price = object.optDouble("Price",0);


                ItemBestSellersList itemNewsList = new ItemBestSellersList();

                itemNewsList.id = id;
                itemNewsList.name = name;
                itemNewsList.price = price;
                itemNewsList.off_price = offPrice;
                itemNewsList.pic_link = Urls.IMAGE + picLink;
                itemNewsList.more_description = moreDescription;
                itemNewsList.brand_id = brandId;
                itemNewsList.serial = serial;
                itemNewsList.count = count;
                itemNewsList.rate = rate;
                itemNewsList.description = description;
                itemNewsList.expire = expire;

                G.item_best_sellersList.add(itemNewsList);

                items.add(itemNewsList);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Each call sets a new adapter, replacing the one from any earlier parse.
        if (type == 1) {
            HomeActivity.lstBestSellersMainActivity.setAdapter(new ImageAdapterListViewBestSellers(items));
        }
        if (type == 2) {
            // CategoryActivity.Ui is constructed on the current window's decor view before the
            // category list view gets its adapter.
            new CategoryActivity.Ui(G.currentActivity.getWindow().getDecorView());
            CategoryActivity.lstBestSellersCategoryActivity.setAdapter(new ImageAdapterListViewBestSellers(items));
        }
    }

    /**
     * Writes responseJson to the cache in the background; onPostExecute then parses it on the UI
     * thread.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected String doInBackground(JSONArray... params) {

            G.createCacheFile(G.context, sdPath, responseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            getFromCard(sdPath);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }

    /**
     * Stops the progress indicator and shows an indefinite right-to-left snackbar. Its retry
     * action opens a new CustomProgress, clears G.item_best_sellersList and calls getApi again
     * with the same URL and cache name.
     */
    public void showSnackBar(View view) {

        CustomProgress.Stop();

        Snackbar snackbar = Snackbar.with(G.context).
                duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE).
                text(G.context.getResources().getString(R.string.error_connecting_to_the_internet)).
                actionLabel(G.context.getResources().getString(R.string.refresh)).
                actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {

                        new CustomProgress(G.currentActivity);
                        G.item_best_sellersList.clear();
                        getApi();
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);

        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));

        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // SharedPanel.ReadLeftToRight() selects whether 0 or 1 is passed as the third argument to
        // SnackbarManager.show.
        boolean b = SharedPanel.ReadLeftToRight();

        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }

    }
}
