/*
 * Fetches the shop's delivery orders from the web API and fills the shared G.item_mission list
 * that MissionActivity.lstMission displays. The constructor clears the list and starts getApi,
 * which sends an authenticated GET through an asynchronous client. Each successful response is
 * saved to a cache file, and the list is always drawn from that file through GetFromCard and
 * ReadJson. The cache is also read before the request when offline and after any failure. Failures
 * show an indefinite snackbar whose refresh action calls getApi again.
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

import ir.eltevan.app.chidane.activity.MissionActivity;
import ir.eltevan.app.chidane.adapter.AdapterMission;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemMission;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetMission {

    /**
     * Holds the last successful response for GetJson. It must be set before GetJson runs, because
     * doInBackground reads this field rather than its parameter.
     */
    JSONArray responseJson;
    /**
     * Cache file name, appended to G.DIR_FILE_JSON to form the path that is written after a fetch
     * and read by GetFromCard.
     */
    private String sdPath = "mission.dll";

    public GetMission() {
        G.item_mission.clear();
        getApi();
    }

    public void getApi() {

        // The stored login value is read again on every call, so a retry from the snackbar uses
        // whatever value has been saved since the first request.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        // The stored value travels as an application cookie limited to the API host, the root path
        // and secure connections, added to the persistent store that the client sends from.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie",G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid",Urls.SHOP_ID);
        client.addHeader("device",Urls.DEVICE_TYPE);

        client.get("https://shop-api.example/api/delivery/orders", new JsonHttpResponseHandler() {
            // One File handle is made per request, but exists() is checked again in each callback,
            // so each check sees the disk as it is at that moment.
            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {
                // With a cache file present and no connection, the orders are shown from the file
                // at once, before the request completes or fails.
                if (file.exists() && !G.checkOnlineState()) {
                    GetFromCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                CustomProgress.Stop();

                // The response is written to the cache before the checks below, so the branch
                // taken depends on the file's state after this write.
                G.createCacheFile(G.context ,sdPath, response.toString());

                // With no file, the response is kept and GetJson writes it again in the
                // background, then loads the list from the file. With a file and a connection, the
                // list is reloaded from the file directly. Offline with a file, nothing is redrawn
                // here, because onStart has already shown the cache.
                if (!file.exists()) {
                    responseJson = response;
                    new GetJson().execute(response);
                } else if (file.exists() && G.checkOnlineState()) {
                    GetFromCard(sdPath);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // All three failure overloads do the same thing: show cached orders if a file
                // exists, then show the retry snackbar.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    GetFromCard(sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    GetFromCard(sdPath);
                }
                showSnackBar( G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    GetFromCard(sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    /**
     * Reads the cache file, parses it as an array and passes it to ReadJson. A JSONException is
     * only printed, so the list and adapter stay as they were.
     */
    private void GetFromCard(String FileName) {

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
     * Every element needs an "Order" object. Status comes from the element itself, and the other
     * fields come from Order. optInt yields 0 and optDouble yields NaN for a missing key, so an
     * order without TotalPay gets total_payment NaN.
     */
    private void ReadJson(JSONArray response) {

        int Status;
        int TotalPrice;
        String Address;
        String Date;
        int Id;
        Double TotalPayment;
        // The list is cleared first, so loading twice in one session does not list an order twice.
        G.item_mission.clear();
        for (int i = 0; i < response.length(); i++) {

            JSONObject item = response.optJSONObject(i);

            JSONObject objOrder = item.optJSONObject("Order");
            String Code = objOrder.optString("Code");
            Status = item.optInt("Status");
            TotalPrice = objOrder.optInt("TotalPrice");
            TotalPayment= objOrder.optDouble("TotalPay");
            Address = objOrder.optString("Address");
            Date = objOrder.optString("Date");
            Id = objOrder.optInt("Id",0);

            ItemMission task = new ItemMission();
            task.status = Status;
            task.total_price = TotalPrice;
            task.address = Address;
            task.id = Id;
            task.date = Date;
            task.total_payment =TotalPayment;
            G.item_mission.add(task);
        }

        // A fresh adapter is attached after the list is rebuilt so the view shows the new
        // contents.
        MissionActivity.lstMission.setAdapter(new AdapterMission());
    }

    public void showSnackBar(View view) {

        // The progress indicator is stopped first so it does not stay on screen under the
        // snackbar.
        CustomProgress.Stop();

        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet)) // text to be displayed
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    // Tapping refresh shows a new progress dialog and runs getApi again, which
                    // re-reads the cookie and sends a new request.
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        getApi();
                    }
                });

        // Text and layout are set right-to-left to match the app's strings.
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // The third argument passed to SnackbarManager.show is the inverse of the stored
        // left-to-right setting.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            SnackbarManager.show(snackbar,G.currentActivity, false);
        } else {
            SnackbarManager.show(snackbar,G.currentActivity, true);
        }
    }

    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {

            // The cache is written off the UI thread from responseJson. The value passed to
            // execute is not read.
            G.createCacheFile(G.context, sdPath, responseJson.toString());

            final String executed = "Executed";
            return executed;
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread, so reading the file and setting the adapter can
            // touch the list view here.
            GetFromCard(sdPath);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
