/*
 * Loads the user's shopping cart from the server, caches the JSON reply as a file, and fills the
 * shopping cart screen from that cached file. The constructor starts the request through getApi. A
 * successful reply is written to the cache in the background and then read back through
 * GetFromCard into ReadJson. ReadJson rebuilds the shared cart list in G, makes the cart entries
 * saved in SharedPanel match the items the server still has in stock, and switches the views on
 * ShoppingCartActivity. On a failed request the code shows a retry snackbar, or the empty-cart
 * message when ShoppingCartActivity.count is zero.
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

import ir.eltevan.app.chidane.activity.ShoppingCartActivity;
import ir.eltevan.app.chidane.adapter.AdapterShoppingCart;
import ir.eltevan.app.chidane.custom.CalculateTotalItems;
import ir.eltevan.app.chidane.custom.CalculateTotalPrice;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemShoppingCart;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetShoppingCart {

    private double TotalPrice=0;
    /**
     * Cache file name, relative to G.DIR_FILE_JSON; it is the same name for writing and reading,
     * so each reply replaces the previous one.
     */
    private String SdPath = "ShoppingCart.dll";
    /**
     * Holds the latest server reply, because GetJson.doInBackground writes this field to the
     * cache, not its parameter.
     */
    JSONArray ResponseJson;
    /**
     * Query string appended to the cart request URL; a retry from the snackbar sends the same
     * value again.
     */
    private String urls;

    /**
     * Creating the object sends the request at once; the caller gets no handle to the outcome,
     * which shows up only in the shared UI state.
     */
    public GetShoppingCart(String idProducts) {
        urls = idProducts;
        getApi();
    }

    public void getApi(){
        // The stored login value becomes the session cookie on every call, including snackbar
        // retries, so a later login is picked up on retry.
        G.cookie=SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        // The cookie is added to a persistent store, so it stays saved beyond this single client.
        BasicClientCookie newCookie = new BasicClientCookie(
                ".AspNet.ApplicationCookie", G.cookie);

        newCookie.setDomain("mallserver.example");
        newCookie.setPath("/");

        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("https://mallserver.example/order/cart2?" +urls,new JsonHttpResponseHandler() {

            // Created once per request handler; it points at the same file that GetFromCard reads.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // Offline with a cache file present and a nonzero cart count, the screen is drawn
                // from the cached reply while the request is still pending.
                if (file.exists() && !G.checkOnlineState()) {
                    if (ShoppingCartActivity.count > 0) {
                        GetFromCard(SdPath);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                ResponseJson=response;
                // The reply is rendered only after the cache write finishes, because onPostExecute
                // parses the file rather than the in-memory array.
                new GetJson().execute(response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The three onFailure overloads handle text, array and object error bodies in the
                // same way.
                if (ShoppingCartActivity.count>0) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                else{
                    CustomProgress.Stop();
                    ShoppingCartActivity.txtEmptyShoppingCart.setVisibility(View.VISIBLE);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (ShoppingCartActivity.count>0) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                else{
                    CustomProgress.Stop();
                    ShoppingCartActivity.txtEmptyShoppingCart.setVisibility(View.VISIBLE);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (ShoppingCartActivity.count>0) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                else{
                    CustomProgress.Stop();
                    ShoppingCartActivity.txtEmptyShoppingCart.setVisibility(View.VISIBLE);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Reads the cached file and passes the parsed array to ReadJson; on a JSONException the trace
     * is printed and nothing is rendered.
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
     * Moves the file write off the UI thread; onPostExecute runs back on the UI thread, which lets
     * ReadJson touch views.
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

    /**
     * Rebuilds G.item_shopping_cart from the reply, then reconciles the saved cart entries and
     * chooses which views to show.
     */
    private void ReadJson(JSONArray response) {
        G.item_shopping_cart.clear();
        G.iBadge = 0;
        try {
            // A JSONException, for example from a missing "product" or "size" key, stops the loop;
            // items added before it stay in the list.
            for (int i = 0; i < response.length(); i++) {

                JSONObject jResponse = response.getJSONObject(i);
                JSONObject jProduct = jResponse.getJSONObject("product");
                JSONObject jSize = jResponse.getJSONObject("size");

                String Name = jProduct.getString("Name");
                String PicLink = jProduct.getString("PicLink");
                String Description = jProduct.getString("Description");
                double Price = jProduct.optDouble("Price", 0.0);
                double OffPrice = jProduct.optDouble("OffPrice", 0.0);
                int Id = jProduct.optInt("Id", 0);
                int RemainingProducts = jProduct.optInt("Count", 0);
                int LangId = jProduct.optInt("LangId", 0);
                int SizeId = jSize.getInt("SizeId");
                int SizeCount = jSize.getInt("Count");
                String SizeName = jSize.getString("Name");

                ItemShoppingCart task = new ItemShoppingCart();
                task.name = Name;
                task.pic_link = Urls.IMAGE + PicLink;
                // A null description can come through as the text "null", so it is stored as
                // empty.
                if (Description.equals("null"))
                    task.description = "";
                else
                    task.description = Description;

                task.id = Id;
                task.lang_id = LangId;

                // A positive discounted price replaces the base price; for example, Price 100 and
                // OffPrice 80 give 80, while OffPrice 0 gives 100.
                if (OffPrice > 0)
                    task.price = OffPrice;
                else
                    task.price = Price;
                // When a size is chosen (SizeId greater than 0), the stock is that size's count;
                // otherwise it is the product's own count.
                if(SizeId>0)
                    task.remaining_product =SizeCount;
                else
                    task.remaining_product = RemainingProducts;
                // The saved quantity for position i is read and written back unchanged.
                task.count=SharedPanel.readCountItemCartShoppin(i);
                task.size_id = SizeId;
                task.size_name = SizeName;
                task.size_count = SizeCount;
                SharedPanel.writeCountItemCartShopping(i, task.count);
                // Items that are out of stock are left out, so they drop out of the badge count
                // and the sync check below.
                if(task.remaining_product >0)
                G.item_shopping_cart.add(task);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sync Shopping Cart
        G.iBadge = G.item_shopping_cart.size();
        String Strcount = SharedPanel.readCountShoppingCart();
        int count = Integer.parseInt(Strcount);
        boolean is;
        ArrayList<Integer> IdsClear=new ArrayList<Integer>();
        // Saved entries are numbered from 1 as "Cart1".."CartN"; an entry counts as present when a
        // listed item matches both its Id and its SizeId.
        for (int i =1;i<=count;i++){
            is=false;
            ItemShoppingCart items= new ItemShoppingCart();
            String id=SharedPanel.Read("Cart"+i,"Id","0");
            String size_id=SharedPanel.Read("Cart"+i,"SizeId","0");
            items.id=Integer.parseInt(id);
            items.size_id=Integer.parseInt(size_id);
            for(int x=0; x<G.item_shopping_cart.size();x++){
                ItemShoppingCart task=G.item_shopping_cart.get(x);
                if(items.size_id==task.size_id && items.id == task.id && task.remaining_product>0){
                    is=true;
                }
            }
            if(!is){
                IdsClear.add(i);
            }
        }
        // The saved count always becomes the number of in-stock items, whether or not any entry
        // was removed.
        SharedPanel.writeCountShoppingCart(""+G.item_shopping_cart.size());
        // If any saved entry is gone, every slot is cleared and the slots are rewritten in list
        // order with a quantity of 1. For example, with 3 saved entries and one item out of stock,
        // slots 1 to 3 are cleared and slots 1 and 2 are written again.
        if(IdsClear.size()>0){
            for (int y =1;y<=count;y++) {
                SharedPanel.Clear("Cart" + y);
            }
            for (int k=1;k<=G.iBadge;k++){
                ItemShoppingCart items=G.item_shopping_cart.get(k-1);
                SharedPanel.Write("Cart" + k, "Id", "" + items.id);
                SharedPanel.Write("Cart" + k, "Count", "" + 1);
                SharedPanel.Write("Cart" + k, "SizeId", "" + items.size_id);
            }
            SetActionBar.SetBadge();
        }
        // Stop Sync
        if (Integer.parseInt(SetActionBar.badge.getText().toString())>0){
            if (MySettings.isShowDiscount){
                ShoppingCartActivity.lnrDiscountShoppingCart.setVisibility(View.VISIBLE);
            }else{
                ShoppingCartActivity.lnrDiscountShoppingCart.setVisibility(View.GONE);
            }
            ShoppingCartActivity.lnrBuyShoppingCart.setVisibility(View.VISIBLE);
            ShoppingCartActivity.lnrTotalPriceShoppingCart.setVisibility(View.VISIBLE);
            ShoppingCartActivity.txtEmptyShoppingCart.setVisibility(View.GONE);
            // The totals are computed before the adapter is attached.
            new CalculateTotalPrice();
            new CalculateTotalItems();

        ShoppingCartActivity.lstShoppingCart.setAdapter(new AdapterShoppingCart());
        }
        else{
            CustomProgress.Stop();
            ShoppingCartActivity.txtEmptyShoppingCart.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stops the progress indicator and shows an error that stays until it is acted on; its refresh
     * action shows a new progress indicator, empties the cart list and sends the request again.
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
                        customProgress = new CustomProgress(G.currentActivity);

                        G.item_shopping_cart.clear();

                        getApi();
                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button)); // action button's color
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // show snackbar on current activity

        boolean b = SharedPanel.ReadLeftToRight();
        // Passes 0 to SnackbarManager.show when the stored left-to-right setting is true, and 1
        // otherwise.
        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        }else{
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }

    }
}
