/*
 * Loads the categories under one parent category into the category screen's expandable list, and
 * keeps a JSON file on local storage as a cache. The constructor resets the shared header and
 * child collections and then starts the request. A successful response is written to the cache
 * file by a background task and then read back, so ReadJson only ever parses the contents of that
 * file. When offline, or when the request fails, the cached file is shown if it exists. A failure
 * while online also shows a snackbar whose action repeats the request.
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

import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.adapter.ExpandableListAdapter;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemCategory;
import ir.eltevan.app.chidane.service.ItemChildCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetExpandableCategory {
    /**
     * Shared with GetExpandableChildCategory, which looks up a header here by group position to
     * name its child list; each new instance replaces it with a new list.
     */
    public static List<ItemCategory> listDataHeader;
    /**
     * This class only replaces and clears it and never adds to it, so each adapter built here
     * starts with every group empty of children.
     */
    public static HashMap<String, ArrayList<ItemChildCategory>> listDataChild;
    public static ExpandableListAdapter listAdapterEx;
    /**
     * Cache file name relative to G.DIR_FILE_JSON; for id 12 it is "Excategory12.dll", so each
     * parent id has its own file.
     */
    private String sdPath;
    public int id;
    public int potion;
    /**
     * Left holding the Id of the last element that ReadJson parsed without error.
     */
    public int IdChildCategory;
    /**
     * Latest server response; the cache task writes this field rather than its own parameter.
     */
    public JSONArray ResponseJson;
    /**
     * Construction starts the request at once, and because the lists are static, building a new
     * instance replaces the lists of any earlier one.
     */
    public GetExpandableCategory(int id) {


        this.id=id;

        listDataHeader = new ArrayList<ItemCategory>();
        listDataChild = new HashMap<String, ArrayList<ItemChildCategory>>();
        sdPath = "Excategory" + id + ".dll";

        getApi();
    }

    /**
     * Also the retry action of the snackbar, so it can run more than once; each call builds a
     * fresh client, cookie store and handler.
     */
    private void getApi() {

        // The login token stored under "pk" is sent as the ASP.NET application cookie for the shop
        // domain; an empty string is used when nothing is saved.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        // Requests the parent id's child list with the sort suffix from Urls appended.
        client.get("https://shop.example/api/category/" + id + "/childs" + Urls.ORDERBYSORT, new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {

                // offline with a cached copy: show the cached categories right away
                if (file.exists() && !G.checkOnlineState()) {

                    getFromSdCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Kept in a field because the background task reads it from here.
                ResponseJson = response;
                getJsonAsync getAsync=new getJsonAsync();
                // The cache is written off the main thread first and then read back in
                // onPostExecute, so the screen shows the same data that a later offline load would
                // get.
                getAsync.execute(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // All three failure overloads fall back the same way: show the cached list if
                // there is one, then offer a retry while online, or just stop the progress
                // indicator when offline.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromSdCard(sdPath);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                } else {
                    CustomProgress.Stop();
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromSdCard(sdPath);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                } else {
                    CustomProgress.Stop();
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromSdCard(sdPath);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                } else {
                    CustomProgress.Stop();
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }


    /**
     * Reads the cache file and passes it to ReadJson; if the file is not valid JSON, the exception
     * is only logged and the list keeps what it showed before.
     */
    private void getFromSdCard(String FileName) {
        try {

            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONArray jsonArrayList = new JSONArray(response);
            ReadJson(jsonArrayList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ReadJson(JSONArray response) {

        // G.item_category, listDataHeader and listDataChild are all cleared before filling, so
        // they reflect only this array.
        G.item_category.clear();

        listDataHeader.clear();
        listDataChild.clear();

        // Each element is parsed in its own try, so an element with a missing or wrongly typed
        // field is skipped and the rest still appear; with three elements where the second lacks
        // HasFilter, two headers are added.
        for (int i = 0; i < (response.length()); i++) {

            try {
                JSONObject items = response.getJSONObject(i);
                String Name = items.getString("Name");
                int Id = items.getInt("Id");
                boolean Forbid = items.getBoolean("Forbid");
                boolean HasChild = items.getBoolean("HasChild");
                boolean HasFilter = items.getBoolean("HasFilter");

                int Parentid = 0;


                // A missing or null ParentId leaves parent_id at 0.
                if (!items.isNull("ParentId")) {
                    Parentid = items.getInt("ParentId");
                }

                ItemCategory item_category=new ItemCategory();
                item_category.id=Id;
                item_category.pic_link=Utils.optString(items,"PicLink");
                item_category.parent_id=Parentid;
                item_category.has_child=HasChild;
                item_category.name=Name;
                item_category.forbid=Forbid;
                item_category.has_filter=HasFilter;


                IdChildCategory=Id;

                G.item_category.add(item_category);
                listDataHeader.add(item_category);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listAdapterEx = new ExpandableListAdapter(G.context, listDataHeader, listDataChild);

        // The category screen's list must already exist; its adapter is replaced rather than
        // updated.
        CategoryActivity.expListCategory.setAdapter(listAdapterEx);

        CustomProgress.Stop();

    }

    /**
     * Stops the progress indicator and shows an indefinite connection-error snackbar with a
     * refresh action.
     */
    public void showSnackBar(View v) {
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // The retry shows a new progress indicator before repeating the whole
                        // request.
                        new CustomProgress(G.currentActivity);
                        getApi();

                    }
                });
        snackbar.setTextDirection(4);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(1);

        // The stored left-to-right setting picks which of the two values SnackbarManager.show
        // receives.
        boolean b = SharedPanel.ReadLeftToRight();

        if (b) {

            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }

    }


    /**
     * Writes the response to the cache in the background, then reloads the list from that file on
     * the main thread.
     */
    private class getJsonAsync extends AsyncTask<JSONArray,Void,String >{

        @Override
        protected String doInBackground(JSONArray... params) {

            // Writes ResponseJson rather than params, so it saves whatever response onSuccess
            // stored last.
            G.createCacheFile(G.context, sdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, where ReadJson can set the list's adapter.
            getFromSdCard(sdPath);
        }
    }
}
