/*
 * Loads a product's sizes, colors, depots, distributors and stock counts from the server, caches
 * the response on storage, and publishes the parsed result to shared G state and to a callback.
 * getApi sends the request. On success the JSON is written to a per-product cache file in the
 * background and then read back and parsed by ReadJson, so the online path and the fallback path
 * parse the same file. On failure the cached file is parsed if it exists, and a retry snackbar may
 * run getApi again. getDepots separately fills the global depot list.
 */
package ir.eltevan.app.chidane.service;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.Models.Color;
import ir.eltevan.app.chidane.Models.Depot;
import ir.eltevan.app.chidane.Models.DistributionCompany;
import ir.eltevan.app.chidane.Models.ProductCount;
import ir.eltevan.app.chidane.Models.Size;
import ir.eltevan.app.chidane.Models.SizeOption;
import ir.eltevan.app.chidane.Models.SizeValue;
import ir.eltevan.app.chidane.Models.SizeViewModel;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.OkHandler;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class SizeService {

    private int id;
    /**
     * Last successful response. onSuccess sets it before GetJson starts, because GetJson's
     * background step serializes this field.
     */
    JSONObject ResponseJson;
    /**
     * Cache file name relative to G.DIR_FILE_JSON, one per product; for id 42 it is
     * SizeRepo42.dll.
     */
    private String sdPath;
    /**
     * Receives the parsed SizeViewModel. It may be null, in which case results only land in G.
     */
    private SingleProductActivity.SizeHanler handler;

    public SizeService(int id, SingleProductActivity.SizeHanler h) {
        this.id = id;
        handler = h;
        sdPath = "SizeRepo" + id + ".dll";
        Log.d("pooos", "SizeService: "+id);
    }

    /**
     * Adds a leading depot with id 0 to G.depots, then one entry per element of the returned
     * array, and calls handleOk after the loop when a handler is given. Elements that fail to map
     * are logged and skipped. No failure callback is overridden, so a failed request never reaches
     * the handler.
     */
    public static void getDepots(final OkHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);
        client.get("http://store.example/api/depot", new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The placeholder with id 0 is added first, so it comes before every server depot
                // in the list.
                Depot d = new Depot();
                d.name = "همه";
                d.id = 0;
                G.depots.add(d);
                for (int i = 0; i < response.length(); i++) {
                    Depot depot = new Depot();
                    try {
                        depot.map(response.getJSONObject(i));
                        G.depots.add(depot);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (handler != null) {
                    handler.handleOk();
                }
            }
        });

    }

    /**
     * Starts the asynchronous request for this product's data. Results arrive later through
     * ReadJson and the handler, not as a return value.
     */
    public void getApi(){
        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);
        client.get("http://store.example/api/product/" + id + "/things", new JsonHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            File file =  new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ResponseJson = response;
                // Parsing waits until GetJson has written the cache, so ReadJson reads the data
                // back from the file rather than from this object.
                new GetJson().execute(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                File file =  new File(G.DIR_FILE_JSON + sdPath);
                // Cached data, if any, is still delivered through ReadJson, so the screen gets
                // content even when the request fails.
                if (file.exists()){
                    GetFromCard(sdPath);

                }
                // The retry snackbar appears only when the device reports being online and
                // SingleProductActivity.Forbid is false.
                if (G.checkOnlineState()) {
                    if (SingleProductActivity.Forbid == false) {
                        showSnackBar(G.currentActivity.getWindow().getDecorView());
                    }
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file =  new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()){
                    GetFromCard(sdPath);

                }
                if (G.checkOnlineState()) {
                    if (SingleProductActivity.Forbid == false) {
                        showSnackBar(G.currentActivity.getWindow().getDecorView());
                    }
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file =  new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()){
                    GetFromCard(sdPath);

                }
                if (G.checkOnlineState()) {
                    if (SingleProductActivity.Forbid == false) {
                        showSnackBar(G.currentActivity.getWindow().getDecorView());
                    }
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Reads the named cache file into a string, parses it as one JSON object and passes it to
     * ReadJson. If the content is malformed, the error is logged and nothing is published.
     */
    private void GetFromCard(String FileName) {
        try {

            File jsonFile = new File(G.DIR_FILE_JSON + FileName);
            String jsonString = G.readFile(jsonFile);
            JSONObject jsonObject = new JSONObject(jsonString);
            ReadJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a SizeViewModel from seven arrays: Sizes, colors, Counts, dists, SizeValues,
     * SizeOptions and depots. All seven must be present, or getJSONArray throws and the parse
     * stops before G.ProductStuff or the handler is touched. Stock counts go to G.productCounts
     * rather than into the model.
     */
    private void ReadJson(JSONObject response) {


        SizeViewModel model = new SizeViewModel();

        // Selections are reset to 0 and the counts are cleared before parsing, so even a failed
        // parse leaves no earlier product's selection or counts behind.
        G.ColorId = 0;
        G.SizeId = 0;
        G.CompanyId = 0;
        G.DepotId = 0;


        G.productCounts.clear();


        JSONObject objectSizes;
        try {
            JSONArray Sizes = response.getJSONArray("Sizes");
            JSONArray colorsj = response.getJSONArray("colors");
            JSONArray countsj = response.getJSONArray("Counts");
            JSONArray distsj = response.getJSONArray("dists");
            JSONArray values = response.getJSONArray("SizeValues");
            JSONArray options = response.getJSONArray("SizeOptions");
            JSONArray depotsj = response.getJSONArray("depots");


            // Populate Sizes
            for (int j = 0; j < Sizes.length(); j++) {
                Size size = new Size();
                objectSizes = Sizes.getJSONObject(j);


                // Name and Id are read with the throwing getters, so a size missing either field
                // aborts the whole parse.
                size.Name = objectSizes.getString("Name");
                size.Id = objectSizes.getLong("Id");
                model.Sizes.add(size);
            }

            // Populate depots
            for (int j = 0; j < depotsj.length(); j++) {
                Depot depot = new Depot();
                JSONObject depotj = depotsj.getJSONObject(j);
                depot.name = depotj.getString("Name");
                depot.id = depotj.getLong("Id");
                model.Depots.add(depot);
            }
            // Populate Colors
            for (int j = 0; j < colorsj.length(); j++) {
                Color color = new Color();
                objectSizes = colorsj.getJSONObject(j);
                color.Id = objectSizes.getLong("Id");
                // Only the color Id is required. The text fields go through Utils.optString
                // instead of the throwing getters.
                color.Name = Utils.optString(objectSizes, "Name");
                color.PicLink = Utils.optString(objectSizes, "PicLink");
                color.Code = Utils.optString(objectSizes, "ColorCode");
                model.Colors.add(color);
            }
            // Populate product Counts
            for (int j = 0; j < countsj.length(); j++) {
                ProductCount count = new ProductCount();
                objectSizes = countsj.getJSONObject(j);
                // Missing color, size and distribution ids default to 0. Count is read with
                // getInt, so a missing Count aborts the parse.
                count.ColorId = objectSizes.optLong("ColorId", 0);
                count.SizeId = objectSizes.optLong("SizeId", 0);
                count.DistributionId = objectSizes.optLong("DistributionId", 0);
                // DepotId is assigned only when the key exists. Otherwise it keeps ProductCount's
                // initial value.
                if (objectSizes.has("DepotId")) {
                    count.DepotId = objectSizes.optLong("DepotId", 0);
                }
                count.Count = objectSizes.getInt("Count");
                G.productCounts.add(count);
            }
            // Populate Dists
            for (int j = 0; j < distsj.length(); j++) {
                DistributionCompany company = new DistributionCompany();
                objectSizes = distsj.getJSONObject(j);
                company.Address = Utils.optString(objectSizes, "Address");
                company.Phone = Utils.optString(objectSizes, "Phone");
                company.Name = Utils.optString(objectSizes, "Name");
                company.Description = Utils.optString(objectSizes, "Description");
                // optLong without a default yields 0 when Id is missing.
                company.Id = objectSizes.optLong("Id");
                model.Companies.add(company);
            }

            // The variable named company is reused here for SizeValue and, below, SizeOption
            // entries. Each SizeValue carries a size id, an option id and a text value.
            for (int j = 0; j < values.length(); j++) {
                SizeValue company = new SizeValue();
                objectSizes = values.getJSONObject(j);
                company.SizeId = objectSizes.optLong("SizeId");
                company.SizeOptionId = objectSizes.optLong("SizeOptionId");
                company.Value = Utils.optString(objectSizes, "Value");
                model.SizeValues.add(company);
            }

            for (int j = 0; j < options.length(); j++) {
                SizeOption company = new SizeOption();
                objectSizes = options.getJSONObject(j);
                company.Name = Utils.optString(objectSizes, "Name");
                company.Id = objectSizes.optLong("Id", 0);
                model.SizeOptions.add(company);
            }

            // The model is stored globally before the handler runs, so the handler can rely on
            // G.ProductStuff already holding this product's data.
            G.ProductStuff = model;

            if (handler != null) {
                handler.Handle(model);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops any running progress indicator, then shows an indefinite snackbar with a refresh
     * action that starts the request again.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();


        Snackbar snackbar = Snackbar.with(G.context) // context
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE) // Make it permanent until tapped
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet)) // text to be displayed
                .actionLabel(G.context.getResources().getString(R.string.refresh)) // action button label
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // Fired when the action is pressed
                        CustomProgress customProgress = new CustomProgress(G.currentActivity);
                        // The three size item lists are cleared so the retry starts from empty
                        // lists.
                        G.item_size_name.clear();
                        G.item_size_option.clear();
                        G.item_size_value.clear();

                        // Re-runs the full request, which again takes either the success path or
                        // the cache fallback.
                        getApi();

                    }
                }); // action button's ActionClickListener

        snackbar.setTextDirection(4);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));

        snackbar.setLayoutDirection(1);

        // The last argument to SnackbarManager.show is 0 when the stored left-to-right setting is
        // on and 1 otherwise.
        boolean leftToRight = SharedPanel.ReadLeftToRight();
        if (leftToRight) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }


    }

    /**
     * Writes the cached response on a background thread, then parses the file in onPostExecute on
     * the UI thread. As a result, the G updates and the handler call happen on the UI thread.
     */
    private class GetJson extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {


        }

        // Caches the response, then parses it from the cache file
        @Override
        protected String doInBackground(JSONObject... params) {
            G.createCacheFile(G.context, sdPath, ResponseJson.toString());

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            GetFromCard(sdPath);

        }


        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }


}
