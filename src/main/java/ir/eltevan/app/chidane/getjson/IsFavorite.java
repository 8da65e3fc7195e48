/*
 * Decides whether one product is among the customer's favorites and updates the favorite icon on
 * the product screen. The constructor names a per-product cache file, removes it when online, and
 * calls getApi, which requests the whole favorites list with the saved session cookie. A cached
 * file is parsed in onStart; a fresh reply with no cache is written to disk by GetJson and then
 * parsed. ReadJson rebuilds G.item_favorite from the array, then sets
 * SingleProductActivity.IsFavorite and the icon by looking for IdProduct in that list.
 */
package ir.eltevan.app.chidane.getjson;

import android.os.AsyncTask;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.SingleProductActivity;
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

public class IsFavorite {
    /**
     * Cache file name built from the product id, e.g. id 42 gives Singlefavorite42.dll, so each
     * product keeps its own copy of the same list.
     */
    private String SdPath;
    JSONArray ResponseJson;
    /**
     * Product whose favorite state is shown; compared against each favorite's product_id.
     */
    private int IdProduct;


    public IsFavorite(int id) {
        SdPath = "Singlefavorite" + id + ".dll";
        IdProduct = id;

        if (G.checkOnlineState()) {
            File file = new File(G.DIR_FILE_JSON + SdPath);
            // When online, the request is sent only if the old cache file is actually deleted; if
            // the delete fails nothing is sent and the icon stays as it was.
            if (file.exists()) {
                File f = new File(G.DIR_FILE_JSON + SdPath);
                boolean deleted = f.delete();
                if (deleted)
                    getApi();
            } else {
                getApi();
            }
        } else {
            getApi();

        }
    }

    public void getApi() {
        // Session token read from storage, sent as the cookie together with the shop and device
        // headers.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(
                G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(
                ".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.get("https://shop.example/customer/favorites", new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // Offline, the kept cache file is parsed right away, so the icon reflects the last
                // saved list.
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                {// If not cached yet, cache it and read it from the card
                    if (!file.exists()) {
                        ResponseJson = response;
                        new GetJson().execute(response);
                    }

                    // save to Card
                    G.createCacheFile(G.context, SdPath, response.toString());
                }

            }

            // Each failure variant only stops the progress dialog; the icon and the favorite flag
            // stay as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
     * Parses the cache file as a JSON array; on a parse error ReadJson never runs and the icon is
     * not updated.
     */
    private void GetFromCard(String FileName) {

        try {
            File file_json = new File(G.DIR_FILE_JSON + FileName);

            String jsonStr = G.readFile(file_json);

            JSONArray sArray = new JSONArray(jsonStr);

            ReadJson(sArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void ReadJson(JSONArray response) {
        try {
            // The list is rebuilt from scratch on every parse so removed favorites do not linger.
            G.item_favorite.clear();
            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.getJSONObject(i);

                String Name, Description, MoreDescription, Serial, PicLink;
                double Rate, OffPrice, Price;
                int Count, Id, CategoryId, BrandId;

                // Name, Description, Serial, PicLink and Id are required: a missing one throws and
                // ends the loop with only earlier entries added, while the optional fields default
                // to empty or zero.
                Name = obj.getString("Name");
                Description = obj.getString("Description");
                MoreDescription = obj.optString("MoreDescription", "");
                Serial = obj.getString("Serial");
                BrandId = obj.optInt("BrandId", 0);
                PicLink = obj.getString("PicLink");
                Rate = obj.optDouble("Rate", 0.0);
                Count = obj.optInt("Count", 0);
                Id = obj.getInt("Id");
                CategoryId = obj.optInt("CategoryId", 0);
                OffPrice = obj.optDouble("OffPrice", 0.0);
                Price = obj.optDouble("Price", 0.0);

                ItemProducts task = new ItemProducts();
                task.id = Id;
                // Prefixing U+200F, the right-to-left mark, keeps the name laid out right to left.
                task.name = '\u200F' + Name; // add \u200F in first str name
                task.description = Description;
                task.parent_id = CategoryId;
                task.off_price = OffPrice;
                task.price = Price;
                task.pic_link = Urls.IMAGE + PicLink;
                task.more_description = MoreDescription;
                task.brand_id = BrandId;
                task.serial = Serial;
                task.count = Count;
                task.rate = Rate;


                // Only the product id goes into G.item_favorite; it is all the lookup below needs.
                ItemFavorite itemFavorite = new ItemFavorite();
                itemFavorite.product_id = Id;

                G.item_favorite.add(itemFavorite);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Reset first so a product absent from the list ends up false; the loop sets it true on
        // any match, e.g. favorites 3 and 8 with IdProduct 8 gives true.
        SingleProductActivity.IsFavorite = false;
        try{
            int i;
            for (i = 0; i < G.item_favorite.size(); i++) {
                ItemFavorite ItemFavorite = G.item_favorite.get(i);
                if (ItemFavorite.product_id == IdProduct) {
                    SingleProductActivity.IsFavorite = true;
                }
            }
        }catch (Exception e){}

        // Both branches make the icon visible; only the drawable differs, filled for a favorite
        // and empty otherwise.
        if (SingleProductActivity.IsFavorite) {
            SingleProductActivity.imgAddToFavorite.setImageResource(R.drawable.ic_favorite_fill);
            SingleProductActivity.imgAddToFavorite.setVisibility(View.VISIBLE);
        } else {
            SingleProductActivity.imgAddToFavorite.setImageResource(R.drawable.ic_favorite_empty);
            SingleProductActivity.imgAddToFavorite.setVisibility(View.VISIBLE);
        }
    }

    private class GetJson extends AsyncTask<JSONArray, Void, String> {
        @Override
        protected String doInBackground(JSONArray... params) {
            // Writes ResponseJson set in onSuccess rather than params; onPostExecute then parses
            // the file on the UI thread, where the icon can be changed.
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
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
