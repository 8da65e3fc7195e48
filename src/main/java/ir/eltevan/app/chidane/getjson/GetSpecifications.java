/*
 * Loads the specification table for one product and fills the shared G.item_specifications list.
 * The list backs the sticky list in SpecificationsActivity. The request carries the stored login
 * cookie and shop headers. On success the response is cached to a per-product file and read back
 * before parsing. On failure the cache, if present, is shown, along with a snackbar whose action
 * retries the request. Parsing turns each group into a header row followed by one row per
 * name/value pair.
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

import ir.eltevan.app.chidane.activity.SpecificationsActivity;
import ir.eltevan.app.chidane.adapter.AdapterListSpecifications;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemSpecifications;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetSpecifications {

    /**
     * Product id used both in the request URL and in the cache file name.
     */
    private int id;
    /**
     * One cache file per product; for example id 42 gives Specifications42.dll.
     */
    private String SdPath;
    public ArrayList<ItemSpecifications> itemAsli = new ArrayList<ItemSpecifications>();
    /**
     * Last successful response; GetJson writes this field to the cache.
     */
    JSONArray ResponseJson;


    //##################### Method Constructor  ###################################
    public GetSpecifications(int id) {
        // The request starts from the constructor, so creating the object is all a caller does.
        this.id = id;
        SdPath = "Specifications" + id + ".dll";
        getApi();
    }


    //#################################### متد دریافت اطلاعات از وب سرویس ###########
    public void getApi() {
        // The login token is read on every call, so a retry from the snackbar picks up a newer
        // login; with no login it is the empty string.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        // The token is sent as the ASP.NET application cookie on the API domain, path root, secure
        // only.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        // The product id is placed in the path to select its specifications.
        client.get("https://shop-api.example/api/product/" + id + "/specifications", new JsonHttpResponseHandler() {

            // Fixed to this product's cache file when the handler is created.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // With a cache and no connection the cached table is shown at once, before the
                // request finishes.
                if (file.exists()) {
                    if (!G.checkOnlineState())
                        getFromCard(SdPath);

                }
            }

            //################################ متد دریافت اطلاعات از وب سرویس با فرمت آرایه جیسون ########################
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The cache is written here on the callback thread and again by GetJson in the
                // background; rows are built only after GetJson reads the file back.
                G.createCacheFile(G.context, SdPath, response.toString());
                ResponseJson = response;
                new GetJson().execute(response);

            }

            //################################# فراخوانی در صورت فراخوانی اطلاعات جیسون از وب سرویس با شکست مواجه شود #######
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                // The cache is shown on any failure, online or not. ReadJson clears the list
                // first, so showing it here after onStart replaces the rows rather than adding to
                // them.
                if (file.exists()) {
                    getFromCard(SdPath);
                }
                // The snackbar is attached to the current activity, whatever screen is in front
                // when the failure arrives.
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            //################################# فراخوانی در صورت فراخوانی اطلاعات جیسون از وب سرویس با شکست مواجه شود #######
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    getFromCard(SdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            //################################# فراخوانی در صورت فراخوانی اطلاعات جیسون از وب سرویس با شکست مواجه شود #######
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    getFromCard(SdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    //############################### متد دریافت اطلاعات جیسون درون حافظه فایل ########################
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


    //########################## Class Save Json ################
    private class GetJson extends AsyncTask<JSONArray, Void, String> {
        @Override
        protected String doInBackground(JSONArray... params) {
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Rows are always built from the file on disk, so the table matches the cache.
            getFromCard(SdPath);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    private void ReadJson(JSONArray ResponseJson) {
        // Parsing ends any progress view started before the request or by a retry.
        CustomProgress.Stop();
        G.item_specifications.clear();

        // One try covers the whole loop, so a malformed group or pair stops parsing there; rows
        // added before it stay and the adapter is still set below.
        try {
            for (int i = 0; i < ResponseJson.length(); i++) {

                // Set inside the loop, so it is made visible only when there is at least one
                // group.
                SpecificationsActivity.emptyView.setVisibility(View.VISIBLE);

                JSONObject item = ResponseJson.getJSONObject(i);
                String key = item.getString("key");
                ItemSpecifications group = new ItemSpecifications();
                // Type 0 marks a group header row, whose name is the group key.
                group.type = 0;
                group.group_name = key;
                group.name = key;
                G.item_specifications.add(group);
                // Expected shape: [{"key":"Size","vals":[{"Name":"Width","Value":"10"}]}] gives a
                // header row Size, then a type 1 row Width/10 in group Size.
                JSONArray vals = item.getJSONArray("vals");

                for (int j = 0; j < vals.length(); j++) {
                    JSONObject task = vals.getJSONObject(j);
                    String Name = task.getString("Name");
                    String Value = task.getString("Value");
                    ItemSpecifications itemSpecifications = new ItemSpecifications();
                    itemSpecifications.name = Name;
                    itemSpecifications.value = Value;
                    itemSpecifications.group_name = key;
                    itemSpecifications.type = 1;
                    G.item_specifications.add(itemSpecifications);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is set on each parse, including after a parse error or on an empty array.
        SpecificationsActivity.stickyList.setAdapter(new AdapterListSpecifications());

    }

    //################ Snack bar method ######################
    public void showSnackBar(View view) {
        // The progress view is stopped first so it does not stay over the error message.
        CustomProgress.Stop();

        // The snackbar stays until dismissed or its refresh action is pressed.
        Snackbar snackbar = Snackbar
                .with(G.context) // context
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // A retry shows progress again and calls getApi, which builds a new client
                        // and reads the cookie again.
                        new CustomProgress(G.currentActivity);
                        // Clears the global list this class fills before reloading it.
                        G.item_specifications.clear();
                        getApi();
                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // The third argument is 0 when the stored setting is left-to-right and 1 otherwise.
        boolean leftToRight = SharedPanel.ReadLeftToRight();
        if (leftToRight == true)
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        else
            SnackbarManager.show(snackbar, G.currentActivity, 1);
    }


}
