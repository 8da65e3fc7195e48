/*
 * Fetches the size data for one product from the shop API, saves the JSON reply to a cache file,
 * and fills the shared G lists of size names, size options and size values from it. The
 * constructor clears those three lists and starts the request at once. On success the reply is
 * kept in ResponseJson, written to disk by a background task, and then read back through
 * GetFromCard into ReadJson. If the request fails and a cache file exists, the cached copy is
 * parsed instead, and a retry snackbar may be shown.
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

import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemSizeName;
import ir.eltevan.app.chidane.service.ItemSizeOption;
import ir.eltevan.app.chidane.service.ItemSizeValue;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetSizeValue {
    /**
     * Holds the last successful reply. GetJson reads this field rather than its parameter, so it
     * must be set before the task runs.
     */
    JSONObject ResponseJson;
    private int id;
    private String sdPath;

    public GetSizeValue(int id) {
        G.item_size_name.clear();
        G.item_size_option.clear();
        G.item_size_value.clear();

        this.id = id;
        // Cache file name under G.DIR_FILE_JSON; for example, id 42 gives "SizeValue42.dll".
        sdPath = "SizeValue" + id + ".dll";
        // Callers never call getApi themselves for the first load, because constructing the object
        // starts the request.
        getApi();
    }

    public void getApi() {
        // Stored login value, or an empty string if none is saved. It is sent as the application
        // cookie below.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // Adding the cookie to the persistent store for this domain with path "/" makes the
        // request carry the login.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-server.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("http://shop-server.example/api/product/" + id + "/SizeValue", new JsonHttpResponseHandler() {
            // Built when the handler is created and used only by onStart; the failure handlers
            // build their own File.
            File file = new File(G.DIR_FILE_JSON + sdPath);


            @Override
            public void onStart() {
                // When a cache exists and the device is offline, the cached sizes are parsed
                // straight away, but the request is still sent.
                if (file.exists() && !G.checkOnlineState()) {
                    // offline
                    GetFromCard(sdPath);
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ResponseJson = response;
                // The reply is not parsed here. GetJson first writes it to the cache file off the
                // UI thread, then parses that file in onPostExecute.
                new GetJson().execute(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                File file = new File(G.DIR_FILE_JSON + sdPath);
                // The cached copy is parsed here only when the online check reports a connection;
                // the offline case is handled in onStart.
                if (file.exists() && G.checkOnlineState()) {
                    GetFromCard(sdPath);
                }

                // start snack bar
                if (G.checkOnlineState()) {
                    // The retry snackbar appears only when online and SingleProductActivity.Forbid
                    // is false.
                    if (!SingleProductActivity.Forbid){
                        showSnackBar(G.currentActivity.getWindow().getDecorView());

                    }
                }


                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Same handling as the plain-text failure, for error replies that carry a JSON
                // array.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() && G.checkOnlineState()) {
                    GetFromCard(sdPath);
                }

                // start snack bar
                if (G.checkOnlineState()) {
                    if (!SingleProductActivity.Forbid){
                        showSnackBar(G.currentActivity.getWindow().getDecorView());

                    }
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same handling again, for error replies that carry a JSON object.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() && G.checkOnlineState()) {
                    GetFromCard(sdPath);
                }

                // start snack bar
                if (G.checkOnlineState()) {
                    if (!SingleProductActivity.Forbid){
                        showSnackBar(G.currentActivity.getWindow().getDecorView());

                    }
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });


    }

    /**
     * Reads the file through G.readFile and parses it. A JSONException is printed and swallowed,
     * so the lists keep whatever they held before.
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

    /**
     * All three arrays are fetched before any loop runs, so if one is missing nothing is added. A
     * bad entry partway through a loop stops parsing, but entries added before it remain.
     */
    private void ReadJson(JSONObject response) {
        try {
            JSONArray Sizes = response.getJSONArray("Sizes");
            JSONArray SizeOptions = response.getJSONArray("SizeOptions");
            JSONArray SizeValues = response.getJSONArray("SizeValues");

            //  Size
            for (int j = 0; j < Sizes.length(); j++) {
                JSONObject objectSizes = Sizes.getJSONObject(j);

                // A size with no "count" gets 0.
                int Count = objectSizes.optInt("count", 0);
                String NameSize = objectSizes.getString("Name");
                int Id = objectSizes.getInt("Id");

                new SingleProductActivity();
                // The static size-count layout is made visible as soon as the reply contains at
                // least one size.
                SingleProductActivity.lnrMainSizeCountSingleProduct.setVisibility(View.VISIBLE);

                ItemSizeName itemSizeName = new ItemSizeName();
                itemSizeName.name = NameSize;
                itemSizeName.id = Id;
                itemSizeName.count = Count;
                G.item_size_name.add(itemSizeName);
            }

            // SizeOptions
            for (int h = 0; h < SizeOptions.length(); h++) {
                JSONObject objectSizeOptions = SizeOptions.getJSONObject(h);

                String NameSizeOptions = objectSizeOptions.getString("Name");
                int Id = objectSizeOptions.getInt("Id");

                ItemSizeOption itemSizeOption = new ItemSizeOption();
                itemSizeOption.name = NameSizeOptions;
                itemSizeOption.id = Id;
                G.item_size_option.add(itemSizeOption);
            }

            //  SizeValues
            for (int h = 0; h < SizeValues.length(); h++) {
                JSONObject objectSizeValues = SizeValues.getJSONObject(h);

                String NameSizeValues = objectSizeValues.getString("Value");
                // optInt gives 0 when SizeId or SizeOptionId is absent.
                int SizeId = objectSizeValues.optInt("SizeId");
                int SizeOptionId = objectSizeValues.optInt("SizeOptionId");

                ItemSizeValue itemSizeValue = new ItemSizeValue();
                // Entries whose Value reads as the text "null" are skipped. For example, five
                // SizeValues with two nulls add three items.
                if (!NameSizeValues.equals("null")) {
                    itemSizeValue.value = "" + NameSizeValues + "";
                    itemSizeValue.id_size_name = SizeId;
                    itemSizeValue.id_size_option = SizeOptionId;
                    G.item_size_value.add(itemSizeValue);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Stops any running progress indicator, then shows an indefinite error snackbar with a refresh
     * action.
     */
    public void showSnackBar(View view) {

        CustomProgress.Stop();
        Snackbar snackbar = Snackbar
                .with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar
                                                        snackbar) {
                        // The retry clears all three lists before calling getApi again, so the new
                        // reply does not pile onto old entries.
                        CustomProgress progress = new CustomProgress(G.currentActivity);
                        G.item_size_name.clear();
                        G.item_size_option.clear();
                        G.item_size_value.clear();
                        getApi();
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The stored left-to-right setting decides whether 0 or 1 is passed as the third argument
        // to SnackbarManager.show.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);

        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);

        }
    }

    /**
     * Writes the cache in doInBackground and parses it in onPostExecute on the UI thread, where
     * the layout change in ReadJson is made.
     */
    private class GetJson extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // Uses ResponseJson, not params, so it writes whatever reply the field holds when the
            // task runs.
            G.createCacheFile(G.context, sdPath, ResponseJson.toString());
            return ("Executed");

        }

        @Override
        protected void onPostExecute(String result) {
            // Parsing the file just written means the lists come from the cached copy, the same
            // path used for offline loads.
            GetFromCard(sdPath);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
