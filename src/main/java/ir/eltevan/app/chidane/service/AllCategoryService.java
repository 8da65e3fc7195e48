/*
 * Fetches the full category list and delivers it as ItemAllCategories objects to an ApiHandler,
 * using a JSON file on disk as a fallback cache. getAllCategory sends a GET request when the
 * device is online. On success, GetJson writes the raw array to the cache file on a background
 * thread and then parses it on the main thread. Any request failure, or no connection, loads the
 * cached file instead. Every path ends in readResponse, which parses the array with
 * parseAllCategory and passes the list to the handler.
 */
package ir.eltevan.app.chidane.service;

import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import ir.eltevan.app.chidane.help.ConnectivityReceiver;
import ir.eltevan.app.chidane.help.Helper;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.Urls;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCategoryService extends BaseService {

    private static final String TAG = "AllCategoryService";
    /**
     * Cache file name relative to G.DIR_FILE_JSON. It is set only by getAllCategory and read by
     * getFromCache and GetJson, so those must not run before it is set.
     */
    private String jpath;
    private ArrayList<ItemAllCategories> list;
    /**
     * JSON keys are matched exactly, including case, against the server's field names.
     */
    private String NAME = "Name";
    private String NUMBER = "Number";
    private String IS_DEACTIVE = "IsDeactive";
    private String ORDER_TYPE = "OrderType";
    private String LAYOUT_TYPE = "LayoutType";
    private String DESCRIPTION = "Description";
    private String PARENT_ID = "ParentId";
    private String PIC_LINK = "PicLink";
    private String HAS_CHILD = "HasChild";
    private String SORT = "Sort";
    private String SLIDE_COUNT = "SlideCount";
    private String SHORTCUT_COUNT = "ShortcutCount";
    private String GROUP_COUNT = "GroupCount";
    private String DEVICE_TYPE = "DeviceType";
    private String GROUP_SIZE_ID = "GroupSizeId";
    private String FORBID = "Forbid";
    private String NUMBER_OF_PRODUCTS = "NumberOfProducts";
    private String HAS_FILTER = "HasFilter";
    private String CHILDREN = "Children";
    private String ID = "Id";
    private String LANG_ID = "LangId";
    private String PAGE_TITLE = "PageTitle";
    private String PAGE_DESCRIPTION = "PageDescription";
    private String PAGE_KEYWORD = "PageKeyword";
    /**
     * May be null; results are then parsed but never delivered.
     */
    private final ApiHandler<ArrayList<ItemAllCategories>> apiHandler;

    public AllCategoryService(ApiHandler<ArrayList<ItemAllCategories>> apiHandler) {
        this.apiHandler = apiHandler;
    }

    public void getAllCategory() {
        String url = Urls.ALL_CATEGORY + Urls.ORDERBYSORT;
        jpath ="allcats.json" ;

        // When offline, no request is made and the cached copy is used directly.
        if (ConnectivityReceiver.internetConnected()) {
            getAsyncClient().get(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, "onFailure: " + statusCode);
                    // The raw array goes to GetJson so the file write happens off the main thread;
                    // parsing and the handler call wait until onPostExecute.
                    new GetJson().execute(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Each failure overload falls back to the cache, so the handler still gets a
                    // result whichever way the request fails.
                    getFromCache();
                    Log.d(TAG, "onFailure: " + statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    getFromCache();
                    Log.d(TAG, "onFailure: " + statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    getFromCache();
                    Log.d(TAG, "onFailure: " + statusCode);
                }
            });
        } else {
            getFromCache();
        }
    }

    private void getFromCache() {
        File file = new File(G.DIR_FILE_JSON + jpath);
        String response = G.readFile(file);
        try {
            // A missing or unparsable cache file lands in the catch below.
            JSONArray arr = new JSONArray(response);
            readResponse(arr);
        } catch (JSONException e) {
            e.printStackTrace();
            // Passing an empty array means the handler still receives a result, an empty list,
            // instead of never being called.
            readResponse(new JSONArray());
        }
    }

    private void readResponse(JSONArray response) {
        list = new ArrayList<ItemAllCategories>();
        list = parseAllCategory(response);
        if (apiHandler != null) {
            apiHandler.handle(list);
        }
    }

    private ArrayList<ItemAllCategories> parseAllCategory(JSONArray jsonArray) {
        ArrayList<ItemAllCategories> list = new ArrayList<ItemAllCategories>();
        // Output keeps the server's array order. A non-object element makes getJSONObject throw,
        // and the per-element catch skips only that entry; for example [obj, 5, obj] yields two
        // categories.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ItemAllCategories shopCategory = new ItemAllCategories();
                shopCategory.name = Helper.optString(jsonObject, NAME);
                shopCategory.number = Helper.optString(jsonObject, NUMBER);
                shopCategory.is_deactive = Helper.optBoolean(jsonObject, IS_DEACTIVE);
                shopCategory.has_child = Helper.optBoolean(jsonObject, HAS_CHILD);
                shopCategory.Sort = Helper.optInt(jsonObject, SORT);
                shopCategory.forbid = Helper.optBoolean(jsonObject, FORBID);
                shopCategory.has_filter = Helper.optBoolean(jsonObject, HAS_FILTER);
                shopCategory.order_type = Helper.optInt(jsonObject, ORDER_TYPE);
                shopCategory.description = Helper.optString(jsonObject, DESCRIPTION);
                shopCategory.parent_id = Helper.optInt(jsonObject, PARENT_ID);
                // The stored value is a full image address: Urls.IMAGE followed by the relative
                // PicLink.
                shopCategory.pic_link = Urls.IMAGE + Helper.optString(jsonObject, PIC_LINK);
                shopCategory.id = Helper.optInt(jsonObject, ID);
                shopCategory.lang_id = Helper.optInt(jsonObject, LANG_ID);
                list.add(shopCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private class GetJson extends AsyncTask<JSONArray, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(JSONArray... params) {
            // Stores the array's string form under jpath so a later offline or failed request can
            // read it back.
            G.createCacheFile(G.context, jpath, String.valueOf(params[0]));
            return params[0];
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // Runs on the main thread, so the handler is called there.
            readResponse(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
