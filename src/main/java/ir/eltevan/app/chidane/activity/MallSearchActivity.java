/*
 * Runs a mall-wide search for shops or for products using the trimmed text from the search box.
 * search checks the text and the connection, shows a progress dialog, and sends a GET request with
 * the mall's shop id and device headers. When the request succeeds, readShops or readProducts
 * replaces the matching global list in G. The result screen then opens with the text, the type and
 * the list size. Every failure callback goes through failed, which closes the progress dialog and
 * shows an error.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBarMall;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemListShops;
import ir.eltevan.app.chidane.service.ItemSearchListProductsMall;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

/**
 * Searches the mall's shops (TypeSearch 0) or products (TypeSearch 1) and opens
 * MallResultSearchActivity over G.item_list_shop / G.item_search_list_products_mall.
 */
public class MallSearchActivity extends BaseAppCompactActivity {

    EditText edtSearchMall;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        new SetActionBarMall(this, getSupportActionBar(), null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_search);
        G.currentActivity = this;
        edtSearchMall = (EditText) findViewById(R.id.edtSearchMall);

        findViewById(R.id.txtSearchShopMall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 picks the shop search URL and readShops.
                search(0);
            }
        });
        findViewById(R.id.txtSearchProductMall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 picks the product search URL and readProducts.
                search(1);
            }
        });
    }

    private void search(final int type) {
        // Trimming first makes input of only spaces count as empty, so it is rejected.
        final String text = edtSearchMall.getText().toString().trim();
        if (text.length() == 0) {
            ShowMessage.show("لطفا یک متن برای جستجو وارد کنید");
            return;
        }
        if (!G.checkOnlineState()) {
            ShowMessage.show(getString(R.string.please_connect_to_the_internet));
            return;
        }
        // The progress dialog stays up until onSuccess or failed calls CustomProgress.Stop.
        new CustomProgress(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // The mall's own shop id is sent here, not Urls.SHOP_ID, so the search covers the whole
        // mall whichever shop was open before.
        client.addHeader("shopid", Urls.SHOP_ID_MALL);
        client.addHeader("device", Urls.DEVICE_TYPE);
        // Uri.encode keeps the query intact, so "red shoe" is sent as text=red%20shoe.
        String url = (type == 0 ? Urls.SEARCH_SHOP : Urls.SEARCH_PRODUCTS_MALL) + "?text=" + Uri.encode(text);

        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The global list is filled before the result screen starts, and its size goes
                // along as "SizeArray".
                int size = type == 0 ? readShops(response) : readProducts(response);
                CustomProgress.Stop();
                Intent intent = new Intent(G.context, MallResultSearchActivity.class);
                intent.putExtra("TitleSearch", text);
                intent.putExtra("TypeSearch", type);
                intent.putExtra("SizeArray", size);
                startActivity(intent);
            }

            // The three overloads cover error bodies that arrive as text, as a JSON object or as a
            // JSON array, and all of them end in failed.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                failed();
            }
        });
    }

    private void failed() {
        CustomProgress.Stop();
        ShowMessage.show(getString(R.string.errorService));
    }

    /**
     * Clears G.item_list_shop first so that results from an earlier search don't pile up.
     * optString turns a missing key into an empty string, so a shop with no "ShopPic" gets
     * Urls.IMAGE alone as its picture link.
     */
    private static int readShops(JSONArray response) {
        G.item_list_shop.clear();
        for (int i = 0; i < response.length(); i++) {
            JSONObject item = response.optJSONObject(i);
            ItemListShops shop = new ItemListShops();
            shop.shop_name = item.optString("ShopName");
            shop.manager_name = item.optString("ManagerName");
            shop.manager_last_name = item.optString("ManagerLastName");
            shop.shop_id = item.optString("ShopId");
            shop.address = item.optString("Address");
            shop.update_time = item.optString("UpdateTime");
            shop.update_color = item.optString("UpdateColor");
            shop.pic_link = Urls.IMAGE + item.optString("ShopPic");
            G.item_list_shop.add(shop);
        }
        return G.item_list_shop.size();
    }

    /**
     * Clears G.item_search_list_products_mall, then adds one product per array element. optInt
     * turns a missing key into 0 and optDouble uses the given 0, so "Price", "OffPrice" and "Rate"
     * read as 0 when absent.
     */
    private static int readProducts(JSONArray response) {
        G.item_search_list_products_mall.clear();
        for (int i = 0; i < response.length(); i++) {
            JSONObject item = response.optJSONObject(i);
            ItemSearchListProductsMall product = new ItemSearchListProductsMall();
            product.id = item.optInt("Id");
            product.name = item.optString("Name");
            product.description = item.optString("Description");
            product.pic_link = Urls.IMAGE + item.optString("PicLink");
            product.price = item.optDouble("Price", 0);
            product.off_price = item.optDouble("OffPrice", 0);
            product.count = item.optInt("Count");
            product.rate = item.optDouble("Rate", 0);
            product.shop_id = item.optString("ShopId");
            product.shop_name = item.optString("ShopName");
            G.item_search_list_products_mall.add(product);
        }
        return G.item_search_list_products_mall.size();
    }
}
