/*
 * Loads the customer's order list from the portal's orders endpoint, caches the JSON array as
 * orders.dll under G.DIR_FILE_JSON, and fills G.item_orders before binding a new AdapterOrders to
 * OrdersActivity.lstOrders. The constructor clears the shared list and starts the request. Each
 * display path reads the cached file back through GetFromCard and ReadJson rather than using the
 * response object directly. When the device is offline or the request fails, an existing cache
 * file is shown instead. Failures also raise a snackbar whose refresh action restarts the request.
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

import ir.eltevan.app.chidane.activity.OrdersActivity;
import ir.eltevan.app.chidane.adapter.AdapterOrders;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemOrders;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetOrders {


    /**
     * responseJson holds the last successful response so GetJson can write it. sdPath is the cache
     * file name, joined to G.DIR_FILE_JSON wherever a File is built.
     */
    JSONArray responseJson;    private String sdPath = "orders.dll";



    /**
     * Constructing the object is what starts a load. The list stays empty until the cache or a
     * response fills it.
     */
    public GetOrders(){

        G.item_orders.clear();
        getApi();

    }

    public void getApi() {


        // The saved login token, or an empty string when none is stored, becomes the value of the
        // ASP.NET application cookie.
        G.cookie = SharedPanel.Read("INFOLOGIN","pk","");
        AsyncHttpClient client = new AsyncHttpClient();
        // The cookie goes into a PersistentCookieStore attached to this client, so it is sent with
        // the request. setSecure limits it to HTTPS.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-portal.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device",Urls.DEVICE_TYPE);
        client.get("https://shop-portal.example/customer/orders", new JsonHttpResponseHandler() {
            // This File is created once with the handler, but exists() is evaluated at each call,
            // so onSuccess sees the state after its own cache write.
            File file = new File( G.DIR_FILE_JSON+sdPath);

            // When offline with a cache file, the cached orders are shown before the request
            // finishes. The request still runs, and a failure can load the cache again.
            @Override
            public void onStart() {
                // called before request is started

                if (file.exists() && !G.checkOnlineState()) {
                    // if there isnt internet then get from card

                    GetFromCard(sdPath);

                }


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // The response is written to the cache before the branch below, so the existence
                // check that follows sees the result of this write.
                G.createCacheFile(G.context,sdPath, response.toString());

                // If the file is still absent, GetJson writes it off the UI thread and then loads
                // it. If it exists and the device is online, it is read straight back. If it
                // exists but the device reports offline, nothing is loaded here.
                if(!file.exists()){
                    responseJson = response;

                    new GetJson().execute(response);

                } else if(file.exists() && G.checkOnlineState()){
                    GetFromCard(sdPath);

                }

            }



            // All three failure overloads behave alike. Each shows cached orders if a file exists,
            // then shows the retry snackbar, which also stops the progress dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {



                File file = new File(G.DIR_FILE_JSON + sdPath);
                if(file.exists()){
                    //if there isnt internet then get json from card
                    GetFromCard( sdPath);
                }

                showSnackBar(G.currentActivity.getWindow().getDecorView());



                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {


                File file = new File(G.DIR_FILE_JSON + sdPath);
                if(file.exists()){
                    //if there isnt internet then get json from card
                    GetFromCard( sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {



                File file = new File(G.DIR_FILE_JSON + sdPath);
                if(file.exists()){
                    //if there isnt internet then get json from card
                    GetFromCard( sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());


                super.onFailure(statusCode, headers, throwable, errorResponse);
            }




        });


    }

    /**
     * doInBackground writes responseJson, not its params argument. onPostExecute runs on the UI
     * thread, so the list and adapter are built there from the written file.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... params) {

            G.createCacheFile(G.context, sdPath, responseJson.toString());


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


    /**
     * Reads the cache file as text and parses it as a JSON array. Text that is not a JSON array
     * raises JSONException, which is printed, and the list and adapter are left untouched.
     */
    private void GetFromCard( String FileName) {


        File file;
        try {

            file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);

            JSONArray jsonObject = new JSONArray(response);

            ReadJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    private void ReadJson(JSONArray response) {

        // Clearing here means repeated loads, such as onStart followed by a failure callback,
        // replace the list instead of appending to it.
        G.item_orders.clear();


        // The try wraps the whole loop. A missing Code, TotalPay, Address or date throws and stops
        // parsing at that entry. Orders already added are kept, and the adapter is still bound
        // below.
        try {


            for (int i = 0; i < response.length(); i++) {

                JSONObject firstObject = response.getJSONObject(i);

                String Code = firstObject.getString("Code");
                // optInt gives 0 for a missing Status, TotalPrice or Id, while getDouble throws
                // when TotalPay is absent.
                int Status= firstObject.optInt("Status");
                int TotalPrice = firstObject.optInt("TotalPrice");
                Double TotalPayment = firstObject.getDouble("TotalPay");
                String Address= firstObject.getString("Address");
                String Date= firstObject.getString("date");

                int Id = firstObject.optInt("Id", 0);



                ItemOrders item = new ItemOrders();
                item.code=Code;
               item.status=Status;
                item.total_price=TotalPrice;
                item.address=Address;
                item.id=Id;
                item.date=Date;
                item.total_payment=TotalPayment;

                G.item_orders.add(item);



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //adapter

        OrdersActivity.lstOrders.setAdapter(new AdapterOrders());


    }


    /**
     * Stops any running CustomProgress, then shows an indefinite snackbar with the connection
     * error text. Its refresh action opens a new CustomProgress on the current activity and calls
     * getApi again, which re-reads the token and resends the cookie and headers.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        com.nispok.snackbar.Snackbar snackbar =
                com.nispok.snackbar.Snackbar
                        .with(G.context)
                        .duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                        .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {


                        new CustomProgress(G.currentActivity);

                        getApi();

                    }
                });
        snackbar.setTextDirection(4);

        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(1);
        // The left-to-right setting picks the last argument of SnackbarManager.show: 0 when true,
        // 1 otherwise.
        boolean Yes = SharedPanel.ReadLeftToRight();

        if (Yes) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);

        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);

        }
    }




}
