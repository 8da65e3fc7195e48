/*
 * Loads the list of distribution companies and the products of one company from the server over
 * HTTP, and keeps the company list in a local JSON file. A successful company response is written
 * to that file on a background task, then read back and parsed, so the company handler gets its
 * list from the file. When the device is offline at start, or a request fails, the cached file is
 * read and parsed instead. Product responses are parsed straight from the reply and go to the
 * handler given with the request. On a failure while online, a snackbar offers a refresh that
 * repeats the last request.
 */
package ir.eltevan.app.chidane.service;

import android.os.AsyncTask;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.Models.DistributionCompany;
import ir.eltevan.app.chidane.Models.PrCompany;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class CompanyService {

    private ApiHandler<ArrayList<DistributionCompany>> handler;
    /**
     * Name of the cache file under G.DIR_FILE_JSON; both requests read this same file when they
     * fall back to the cache.
     */
    private  String SdPath;
    /**
     * Holds the last array received by either request; GetJson writes this field to the cache, not
     * the array passed to execute.
     */
    JSONArray ResponseJson;
    // The last products request, so that the snackbar's refresh repeats it instead of the companies.
    private ApiHandler<ArrayList<PrCompany>> pcHandler;
    /**
     * Id of the last products request, kept with pcHandler so the refresh action can repeat it.
     */
    private long productsId;
    public CompanyService(ApiHandler<ArrayList<DistributionCompany>> handler) {
        this.handler = handler;

        SdPath="companies.dll";
    }
    public  void  getApi(){

        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);
        client.get(Urls.DISCOMPANIES + Urls.ORDERBYSORT, new JsonHttpResponseHandler() {
            // The file is resolved once, when the response handler is built, and is checked before
            // the request goes out.
            File file = new File(G.DIR_FILE_JSON + SdPath);
            @Override
            public void onStart() {
                // Offline with a cache present, cached companies are delivered at once; the
                // request is still sent.
                if(file.exists() && !G.checkOnlineState()){
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                ResponseJson=response;
                // The handler is not called here; GetJson writes the cache and then reads it back,
                // so the list reaches the handler only after the file write finishes.
                new GetJson().execute(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Each of the three failure overloads does the same thing: deliver cached
                // companies if the file exists, and show the refresh snackbar only when the device
                // reports it is online.
                File file=new File(G.DIR_FILE_JSON+SdPath);
                if(file.exists())
                    GetFromCard(SdPath);
                if(G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file=new File(G.DIR_FILE_JSON+SdPath);
                if(file.exists())
                    GetFromCard(SdPath);
                if(G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file=new File(G.DIR_FILE_JSON+SdPath);
                if(file.exists())
                    GetFromCard(SdPath);
                if(G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
    public  void  getProducts(long id,final ApiHandler<ArrayList<PrCompany>> pcHandler){
        // Once set, pcHandler stays non-null, so every later refresh from the snackbar repeats
        // this products request and not getApi.
        this.pcHandler = pcHandler;
        productsId = id;
        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);
        client.get(Urls.DISCOMPANIES + "/"+id+"/products2" + Urls.ORDERBYSORT, new JsonHttpResponseHandler() {
            // This reads the same cache file as getApi, so the offline path here delivers
            // companies to the company handler, not products.
            File file = new File(G.DIR_FILE_JSON + SdPath);
            @Override
            public void onStart() {
                if(file.exists() && !G.checkOnlineState()){
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                ResponseJson=response;
                ArrayList<PrCompany> products = new ArrayList<>();
                // Each element becomes one PrCompany; an element that fails to parse is skipped
                // and the loop goes on.
                for (int i = 0; i <response.length() ; i++) {
                    try {
                        JSONObject obj =response.getJSONObject(i);
                        PrCompany pc =new PrCompany();

                        pc.serial=Utils.optString(obj,"Serial");
                        pc.name=Utils.optString(obj,"Name");
                        pc.price=obj.optDouble("Price",0);
                        // a discounted product is sold at its off price
                        if(obj.optDouble("Discount",0) > 0){
                            pc.price=obj.optDouble("OffPrice",0);
                        }

                        pc.maxCount=obj.optInt("Count",0);
                        // getLong throws when "Id" is missing or not numeric, so that product is
                        // dropped before it is added.
                        pc.id=obj.getLong("Id");
                        pc.Cdesc=Utils.optString(obj,"Description");
                        pc.picLink=Utils.optString(obj,"PicLink");
                        pc.Desc=Utils.optString(obj,"DDesc");
                        pc.Brand=Utils.optString(obj,"Brand");

                        products.add(pc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // An empty response still calls the handler, with an empty list.
                if (pcHandler != null) {
                    pcHandler.handle(products);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // The failure paths fall back to the company cache and the snackbar, the same as
                // getApi.
                File file=new File(G.DIR_FILE_JSON+SdPath);
                if(file.exists())
                    GetFromCard(SdPath);
                if(G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file=new File(G.DIR_FILE_JSON+SdPath);
                if(file.exists())
                    GetFromCard(SdPath);
                if(G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file=new File(G.DIR_FILE_JSON+SdPath);
                if(file.exists())
                    GetFromCard(SdPath);
                if(G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }
    /**
     * Reads the named cache file and parses it as a JSON array. If the text does not parse, the
     * exception is printed and no handler is called.
     */
    private void GetFromCard(String FileName){
        try {
            File file = new File(G.DIR_FILE_JSON+FileName);
            String response=G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);
        }catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    private  void  ReadJson(JSONArray response){
        // Turns each array element into a DistributionCompany and passes the list to the company
        // handler.
        ArrayList<DistributionCompany>companies=new ArrayList<>();
        // The try wraps the whole loop, so the first element that is not an object stops parsing.
        // The companies read before it are still delivered.
        try {

            for (int i = 0; i <response.length() ; i++) {
                JSONObject item =response.getJSONObject(i);
                DistributionCompany company=new DistributionCompany();
                // Missing fields fall back to defaults: Id becomes 0 and the text fields come from
                // Utils.optString.
                company.Id=item.optInt("Id",0);
                company.Name=Utils.optString(item,"Name");
                company.Code=Utils.optString(item,"Code");
                company.Address=Utils.optString(item,"Address");
                company.Description=Utils.optString(item,"Description");
                company.Phone=Utils.optString(item,"Phone");
                companies.add(company);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty array still reaches the handler, as an empty list.
        if (handler != null) {
            handler.handle(companies);
        }
    }


    public void showSnackBar(View view) {

        // Stops any running progress dialog before showing the error, since the refresh action
        // starts a new one.
        CustomProgress.Stop();
        // The snackbar stays until its action is pressed, because its duration is indefinite.
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        // G.item_brands is emptied before the request is repeated.
                        G.item_brands.clear();
                        if (pcHandler != null)
                            getProducts(productsId, pcHandler);
                        else
                            getApi();

                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // The layout-direction setting picks the last argument to SnackbarManager.show: 0 when
        // ReadLeftToRight is true, 1 otherwise.
        boolean b = SharedPanel.ReadLeftToRight();

        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }
    }

    /**
     * Writes the latest response to the cache file off the UI thread. It then parses the file on
     * the UI thread in onPostExecute, which is where the company handler is called.
     */
    private class GetJson extends AsyncTask<JSONArray, Void,String> {
        @Override
        protected String doInBackground(JSONArray... params) {

            // The field is written instead of params, so a response that arrives later and
            // replaces ResponseJson before this runs is the one saved.
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // Reading back from the file makes fresh data and cached data go through the same
            // parsing path in ReadJson.
            GetFromCard(SdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
