/*
 * Shows the user's points history and its total, backed by a JSON cache file named "user_rate".
 * getApi sends an authenticated GET, newest entries first. Before the request, an existing cache
 * is shown when the device is offline. On success the response is written to the cache and then
 * displayed, either through the GetJson task or by reading the cache back. On failure an existing
 * cache is shown along with a snackbar whose action retries getApi. ReadJson fills
 * G.item_user_rate, sums the points and sets the adapter and total label.
 */
package ir.eltevan.app.chidane.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.adapter.AdapterUserRate;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemUserRate;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class UserRateActivity extends AppCompatActivity {

    public static LinearLayout lnrSumRate;
    public static TextView txtSumRate;
    private static HelperCalendar jCal = new HelperCalendar();
    /**
     * Holds the latest response for GetJson, which writes this field rather than its own
     * parameter.
     */
    JSONArray ResponseJson;
    private ListView lstUserRate;
    /**
     * File name of the cache under G.DIR_FILE_JSON; the same name is used for writing and reading.
     */
    private String sdPath;


    @Override
    protected void onResume() {
        G.currentActivity = UserRateActivity.this;
        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        new SetActionBar(this, actionBar, null);//Background, Title, etc
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rate);
        lstUserRate = (ListView) findViewById(R.id.lstUserRate);
        txtSumRate = (TextView) findViewById(R.id.txtSumRate);
        lnrSumRate = (LinearLayout) findViewById(R.id.lnrSumRate);

        // Shows 0 until ReadJson sets the real total.
        txtSumRate.setText("0");

        CustomProgress customProgress = new CustomProgress();


        sdPath = "user_rate";

        getApi();
    }

    /**
     * Each call, including snackbar retries, builds a new client and cookie store with the stored
     * login token and the shop and device headers.
     */
    public void getApi() {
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

        client.get("https://shop.example/api/point/MyPoints?$orderby=Id%20desc", new JsonHttpResponseHandler() {
            // Built once per request when the handler is created; its existence is tested again in
            // each callback.
            File file = new File(G.DIR_FILE_JSON + sdPath);

            // Runs before the response arrives, so an offline user sees the cached list right
            // away.
            @Override
            public void onStart() {

                // if file exist
                if (file.exists()) {
                    //if offline
                    if (!G.checkOnlineState()) {
                        //Read from SD Card
                        getFromSdCard(sdPath);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The cache file is written before the existence check below.
                super.onSuccess(statusCode, headers, response);
                //stop progress
                CustomProgress.Stop();
                //insert data in sd card
                G.createCacheFile(G.context, sdPath, response.toString());

                //When file Not exist in SD card
                if (!file.exists()) {
                    ResponseJson = response;
                    // Writes the cache in the background and then reads it back in onPostExecute,
                    // so the list is filled from the file.
                    new GetJson().execute(response);
                }
                //When file exist in SD card
                else if (file.exists() && G.checkOnlineState()) {
                    //read from sd card
                    getFromSdCard(sdPath);
                }
            }

            // Each failure overload falls back to the cache if it exists and always shows the
            // retry snackbar, which also stops the progress indicator.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromSdCard(sdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromSdCard(sdPath);

                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromSdCard(sdPath);
                }

                showSnackBar(G.currentActivity.getWindow().getDecorView());

            }
        });
    }

    //for Read Json from Sd card> All method - open file
    private void getFromSdCard(String FileName) {
        // Only a JSONException is caught; what G.readFile returns for a missing file is not
        // handled here.
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONArray jsonArray = new JSONArray(response);
            ReadJson(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the shared list from scratch, so repeated loads replace entries instead of adding
     * to them.
     */
    private void ReadJson(JSONArray response) {



        G.item_user_rate.clear();

        int totalRate = 0;

        for (int i = 0; i < response.length(); i++) {

            JSONObject object = response.optJSONObject(i);

            int Id = object.optInt("Id");
            int Point = object.optInt("Point");
            int RelatedId = object.optInt("RelatedId");
            int Type = object.optInt("Type");
            String Date = object.optString("Date");

            // optInt gives 0 for a missing Point. Example: points 10, 5 and -3 give a total of 12.
            totalRate += Point;

            ItemUserRate itemUserRate = new ItemUserRate();

            itemUserRate.setId(Id);
            itemUserRate.setRate(Point);
            itemUserRate.setDate(Date);
            itemUserRate.setType(Type);

            G.item_user_rate.add(itemUserRate);
        }

        // The total goes into a static field that other classes can read, then into the label.
        ItemUserRate.totalRate = totalRate;
        lstUserRate.setAdapter(new AdapterUserRate());
        lnrSumRate.setVisibility(View.VISIBLE);
        txtSumRate.setText(ItemUserRate.totalRate + "");

    }

    /**
     * Shows an indefinite right-to-left snackbar with a refresh action; tapping it shows a
     * progress dialog and calls getApi again.
     */
    public void showSnackBar(View v) {
        //stop progress
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar
                .with(G.context)
                        // context
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                        // text to display

                .actionLabel(G.context.getResources().getString(R.string.refresh)) // action button label
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // do something when action button tapped
                        new CustomProgress(G.currentActivity);
                        getApi();
                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The preference picks the last argument to SnackbarManager.show: 0 when it is true, 1
        // otherwise.
        boolean isLeft = SharedPanel.ReadLeftToRight();
        if (isLeft)
            SnackbarManager.show(
                    snackbar, G.currentActivity, 0);
        else
            SnackbarManager.show(
                    snackbar, G.currentActivity, 1);
    }


    /**
     * Moves the cache write off the UI thread; onPostExecute then loads the list on the UI thread.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onProgressUpdate(Void... values) {

        }


        @Override
        protected String doInBackground(JSONArray... params) {

            // Writes ResponseJson, which must be set before execute is called, as onSuccess does.
            G.createCacheFile(G.context, sdPath, ResponseJson.toString());

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            getFromSdCard(sdPath);
        }


    }
}
