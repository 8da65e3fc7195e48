/*
 * Fetches the customer's favorites, caches the returned array as a file, and rebuilds
 * G.item_products and G.item_favorite from that file before binding three adapters to
 * ListProductActivity's static list views. The flow matches the brand loader: a successful array
 * is kept in ResponseJson, written by GetJson in the background, then re-read on the UI thread.
 * When offline, onStart shows any cached copy before the reply arrives. A 204 reply either shows
 * the empty view (object body) or falls back to the cache (text body). Failures show the cache
 * only while online and otherwise just stop the progress indicator.
 */
package ir.eltevan.app.chidane.getjson;

import android.os.AsyncTask;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.adapter.AdapterListProducts;
import ir.eltevan.app.chidane.adapter.AdapterListProductsGrid;
import ir.eltevan.app.chidane.adapter.AdapterListProductsLarg;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemFavorite;
import ir.eltevan.app.chidane.service.ItemProducts;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class SetFavorite {

    /**
     * Cache file name under G.DIR_FILE_JSON, shared by onStart, the failure handlers and GetJson.
     */
    private String sdPath = "Allfavorite.dll";
    /**
     * Holds the last successful array; doInBackground writes this field, not its params.
     */
    JSONArray ResponseJson;
    private int IdProduct;

    public SetFavorite() {
        this.IdProduct = IdProduct;
        getApi();
    }

    public void getApi() {

        // Sends the stored login value as a secure root-path cookie, so the favorites request is
        // made for the logged-in customer.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.get("https://shop.example/customer/favorites", new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {
                if (file.exists() && !G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The lists are built from the cache file that GetJson writes, not from this
                // object directly.
                ResponseJson = response;
                new GetJson().execute(response);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // 204: no favorites, show the empty view
                if (statusCode == 204) {
                    // The empty view is looked up by id in the current activity, so that activity
                    // must be the product list screen.
                    ListProductActivity.lstListProduct.setEmptyView(G.currentActivity.findViewById(R.id.empty));
                    ListProductActivity.imgfloatBtn.setVisibility(View.GONE);
                    CustomProgress.Stop();
                }

                // Object bodies with any other status get no handling here beyond the superclass.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A 204 delivered as text shows the cached favorites when a file exists. When
                // online it shows the retry snackbar through a new ListProductActivity instance;
                // when offline it stops the progress indicator.
                if (statusCode == 204) {
                    File file = new File(G.DIR_FILE_JSON + sdPath);
                    if (file.exists()) {
                        getFromCard(sdPath);
                    }
                    if (G.checkOnlineState()) {
                        ListProductActivity lst = new ListProductActivity();
                        lst.showSnackBar(G.currentActivity.getWindow().getDecorView());
                    } else {
                        CustomProgress.Stop();
                    }

                    ListProductActivity lst = new ListProductActivity();
                    lst.showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Here the cache is read only while online, because onStart has already shown it
                // when the request began offline. Online failures get the retry snackbar, and
                // offline failures only stop the progress indicator.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
                if (G.checkOnlineState()) {
                    ListProductActivity lst = new ListProductActivity();
                    lst.showSnackBar(G.currentActivity.getWindow().getDecorView());
                } else {
                    CustomProgress.Stop();
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Same cache and snackbar branching as the text-body failure, for a JSON array
                // error body.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
                if (G.checkOnlineState()) {
                    ListProductActivity lst = new ListProductActivity();
                    lst.showSnackBar(G.currentActivity.getWindow().getDecorView());
                } else {
                    CustomProgress.Stop();
                }

                ListProductActivity lst = new ListProductActivity();
                lst.showSnackBar(G.currentActivity.getWindow().getDecorView());

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same branching again, for a JSON object error body.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
                if (G.checkOnlineState()) {
                    ListProductActivity lst = new ListProductActivity();
                    lst.showSnackBar(G.currentActivity.getWindow().getDecorView());
                } else {
                    CustomProgress.Stop();
                }

                ListProductActivity lst = new ListProductActivity();
                lst.showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * A parse error is only logged; ReadJson is not called, so the lists and adapters are left
     * unchanged.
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

    /**
     * Appends one product and one favorite per array element; neither G.item_products nor
     * G.item_favorite is cleared here. Name, Description, Serial and PicLink use getString and Id
     * uses getInt, so a missing one throws and stops the loop, keeping the entries already added.
     * The other fields default: ProductId, BrandId, Count and CategoryId to 0, Rate, OffPrice and
     * Price to 0.0, and Sizing to false.
     */
    private void ReadJson(JSONArray response) {
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                int ProductId = item.optInt("ProductId");
                String Name = item.getString("Name");
                String Description = item.getString("Description");
                String MoreDescription = item.optString("MoreDescription", "");
                String Serial = item.getString("Serial");
                int BrandId = item.optInt("BrandId", 0);
                String PicLink = item.getString("PicLink");
                double Rate = item.optDouble("Rate", 0.0D);
                int Count = item.optInt("Count", 0);
                int Id = item.getInt("Id");
                int CategoryId = item.optInt("CategoryId", 0);
                double OffPrice = item.optDouble("OffPrice", 0.0D);
                double price = item.optDouble("Price", 0.0D);


                // A literal "null" string, which a JSON null can read back as, becomes empty so
                // that the word is not displayed.
                if (Description.equals("null")) {
                    Description = "";
                }
                if (MoreDescription.equals("null")) {
                    MoreDescription = "";
                }

                ItemProducts itemCategory = new ItemProducts();
                itemCategory.id = Id;
                itemCategory.name = new StringBuilder().append("\u200F").append(Name).toString();
                itemCategory.description = Description;
                itemCategory.parent_id = CategoryId;
                itemCategory.off_price = OffPrice;
                itemCategory.price = price;
                // For example, PicLink "p.png" is stored as Urls.IMAGE + "p.png".
                itemCategory.pic_link = Urls.IMAGE + PicLink;
                itemCategory.more_description = MoreDescription;
                itemCategory.brand_id = BrandId;
                itemCategory.serial = Serial;
                itemCategory.count = Count;
                itemCategory.rate = Rate;
                itemCategory.expire = "";
                itemCategory.stuff = item.optBoolean("Sizing", false);

                G.item_products.add(itemCategory);

                ItemFavorite task = new ItemFavorite();
                task.product_id = ProductId;
                // Each favorite holds its product id plus a reference to the whole shared
                // G.item_products list, not a copy of its own product.
                task.listProducts = G.item_products;
                G.item_favorite.add(task);

            }

        } catch (JSONException e) {
            G.context.getResources().getString(R.string.app_name);
            e.printStackTrace();
        }

        // All three layouts get fresh adapters, including when the loop stopped early on a parse
        // error.
        ListProductActivity.lstListProduct.setAdapter(new AdapterListProducts());
        ListProductActivity.lstListProductLarge.setAdapter(new AdapterListProductsLarg());
        ListProductActivity.lstListProduct_tileList.setAdapter(new AdapterListProductsGrid());
    }

    /**
     * Writes the cache in the background; onPostExecute reloads it on the UI thread, where the
     * adapters may be set.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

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
            getFromCard(sdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
