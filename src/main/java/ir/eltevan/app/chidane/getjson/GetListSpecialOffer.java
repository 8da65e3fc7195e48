/*
 * Loads the product list of one product group over HTTP, writes the returned JSON array to a cache
 * file, and then rebuilds the home screen's special-offer list by parsing that file again. The
 * constructor builds the request address and the cache name, then starts the request at once. On
 * success the response is kept in ResponseJson, GetJson writes it in the background, and its
 * onPostExecute calls getFromCard and then ReadJson on the UI thread. On failure an existing cache
 * file is shown, and a retry snackbar appears when the device reports being online.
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

import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.adapter.ImageAdapterListViewSpecialOffer;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemSpecialOffer;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetListSpecialOffer {
    /**
     * Last successful response. GetJson serializes this field, not its argument, so it must be set
     * before GetJson runs.
     */
    public JSONArray ResponseJson;
    private String sdPath;
    public String Url;
    public int GroupProduct;
    private String expire;

    public GetListSpecialOffer(int GroupProduct, String expire) {
        this.GroupProduct = GroupProduct;
        // The group id is placed in the path and the Urls.ORDERBYSORT suffix is appended; group 5
        // gives "/groupproduct/5/products" followed by that suffix.
        this.Url = "http://mallshop.example/api/groupproduct/" + GroupProduct + "/products" + Urls.ORDERBYSORT;
        this.expire = expire;
        // Cache file name relative to G.DIR_FILE_JSON, used for both writing and reading; group 5
        // gives "GroupProduct5.dll".
        this.sdPath = "GroupProduct" + GroupProduct + ".dll";

        // The request starts from the constructor, so creating the object is the only call needed
        // to load the list.
        getApi();
    }

    private void getApi() {
        // The login token comes from the "INFOLOGIN" preferences under "pk", or is empty when none
        // is stored.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        // The token is sent as a cookie scoped to the API host and the root path, and is added to
        // the persistent store.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("mallshop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.get(Url, new JsonHttpResponseHandler() {

            // Same path as G.DIR_FILE_JSON plus sdPath, built separately here.
            File file = new File(G.DIR_FILE_JSON + "GroupProduct" + GroupProduct + ".dll");

            @Override
            public void onStart() {

                // When a cache exists and the device is offline, the cached list is shown before
                // the request finishes.
                if (file.exists() && !G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // This assignment must come before execute, because doInBackground reads
                // ResponseJson.
                ResponseJson = response;
                new GetJson().execute(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // Any existing cache is shown whatever the connectivity. The retry snackbar
                // appears only when G.checkOnlineState() reports online, so offline with no cache
                // shows nothing here.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Same fallback as the string-error handler, used for a JSON array error body.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same fallback again, used for a JSON object error body.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Reads the whole cache file and parses it as an array. A parse error is printed and leaves
     * the list as it was.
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


        // The shared list is cleared first, so each load replaces the earlier items instead of
        // adding to them. The local arrayList is what the adapter receives.
        G.item_specialOffer.clear();
        ArrayList<ItemSpecialOffer> arrayList = new ArrayList<>();

        // The progress indicator stops before parsing begins, even when the array is empty.
        CustomProgress.Stop();
        for (int i = 0; i < response.length(); i++) {

            try {
                // Each item has its own try block. An item missing Id, Name, PicLink or Serial
                // throws and is skipped, and the rest are kept. Optional fields default to 0 or
                // "".
                JSONObject items = response.getJSONObject(i);

                int Id = items.getInt("Id");
                String Name = items.getString("Name");
                final double OffPrice = items.optDouble("OffPrice", 0);
                final String pic_link = items.getString("PicLink");
                String MoreDescription = items.optString("MoreDescription", "");
                String Description = items.optString("Description", "");
                final String Serial = items.getString("Serial");
                int BrandId = items.optInt("BrandId", 0);
                double Rate = items.optDouble("Rate", 0);
                int Count = items.optInt("Count", 0);
                double price = items.optDouble("Price", 0);


                ItemSpecialOffer itemNewsList = new ItemSpecialOffer();
                itemNewsList.id = Id;
                itemNewsList.name = Name;
                itemNewsList.price = price;
                itemNewsList.off_price = OffPrice;
                // PicLink is stored with the Urls.IMAGE prefix in front of it.
                itemNewsList.pic_link = Urls.IMAGE + pic_link;
                itemNewsList.more_description = MoreDescription;
                itemNewsList.brand_id = BrandId;
                itemNewsList.serial = Serial;
                itemNewsList.count = Count;
                itemNewsList.rate = Rate ;
                itemNewsList.description = Description;
                // The expire value given to the constructor is applied to every item.
                itemNewsList.expire = expire;


                G.item_specialOffer.add(itemNewsList);
                arrayList.add(itemNewsList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The section is only made visible here, when at least one item was parsed. It is never
        // hidden by this method.
        if (G.item_specialOffer.size() > 0) {
            HomeActivity.lnrSpecialOfferMainActivity.setVisibility(View.VISIBLE);
        }

        // The adapter is set even when no items parsed, which shows an empty list.
        HomeActivity.lstSpecialOfferMainActivity.setAdapter(new ImageAdapterListViewSpecialOffer(arrayList));
    }


    /**
     * Shows an indefinite snackbar with a refresh action. The action clears the shared list and
     * calls getApi again with this instance's Url and sdPath.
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
                        // A progress indicator is created for the current activity. ReadJson or
                        // showSnackBar later ends it through the static CustomProgress.Stop().
                        CustomProgress customProgress = new CustomProgress(G.currentActivity);
                        G.item_specialOffer.clear();
                        getApi();
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); // Force layout direction to RTL (only available on API 17+)

        // The last argument to SnackbarManager.show is 0 when the left-to-right preference is set
        // and 1 otherwise.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b == true) {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 1);

        }

    }

    /**
     * Writes the response to the cache off the UI thread, then reparses the file on the UI thread,
     * so the list shown always comes from the file.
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
