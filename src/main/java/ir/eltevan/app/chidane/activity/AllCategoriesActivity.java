/*
 * Loads the shop's category list from a web API, caches the JSON array in a file, and shows it as
 * a grouped list in a PinnedSectionListView. GetAllCategory sends the request with a login cookie
 * and shop headers. Every display path goes through GetCategoryFromCard, which rereads the cache
 * file and passes it to ReadJson to fill itemAsli. sort then flattens itemAsli into
 * G.item_all_category and sets the adapter. On failure, the cached file is shown if it exists, and
 * the result of G.checkOnlineState() decides between a retry snackbar and just calling
 * CustomProgress.Stop().
 */
package ir.eltevan.app.chidane.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.adapter.AdapterListAllCategories;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.PinnedSectionListView;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class AllCategoriesActivity extends BaseAppCompactActivity implements AdapterView.OnItemClickListener {

    /**
     * Parsed categories in JSON array order; ReadJson clears and refills this on each load, and
     * sort reads it to build the displayed order.
     */
    public ArrayList<ItemAllCategories> itemAsli = new ArrayList<ItemAllCategories>();
    private PinnedSectionListView stickyList;
    /**
     * Holds the response array for GetJsonCategory, which writes this field rather than its task
     * parameter to the cache.
     */
    public JSONArray ResponseJsonCategory;
    /**
     * Cache file name used both for writing and for reading back; the handler's fileCategory check
     * uses the same literal name.
     */
    public static String UrlSdCart = "AllCategory.dll";
    /**
     * Starts true; sort sets it false as soon as any root category has a child in the list.
     */
    public static boolean isAllParent = true;

    @Override
    protected void onResume() {
        // G.currentActivity is reassigned on each resume because showSnackBar and its retry action
        // read it to pick the screen they act on.
        G.currentActivity = this;
        ActionBar mActionBar = getSupportActionBar();
        new SetActionBar(this, mActionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_categories);
        G.currentActivity = this;
        new CustomProgress(this);
        // stickyList must be assigned before GetAllCategory, since sort sets its adapter and can
        // already run from the handler's onStart when a cached file is read.
        stickyList = (PinnedSectionListView) findViewById(R.id.lstAllCategories);
        stickyList.setShadowVisible(true);
        GetAllCategory();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    private void GetAllCategory() {

        // The saved value under INFOLOGIN/pk, or an empty string if none, is sent as the
        // .AspNet.ApplicationCookie cookie on the new client's cookie store.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        // Each call builds a fresh client, so these headers and the cookie are set again on every
        // retry.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("http://shop.example/api/category" + Urls.ORDERBYSORT, new JsonHttpResponseHandler() {
            // Created once per request; exists() is checked at each callback, so it reflects the
            // file's state at that moment.
            File fileCategory = new File(G.DIR_FILE_JSON + "AllCategory.dll");
            @Override
            public void onStart() {
                // When a cache file exists and G.checkOnlineState() is false, the cached list is
                // shown right away, before the request finishes.
                if (fileCategory.exists() && !G.checkOnlineState())
                    GetCategoryFromCard(UrlSdCart);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The response is always written to the cache first. The displayed data is then
                // read back from the file, either through GetJsonCategory or directly, instead of
                // being parsed from the response.
                G.createCacheFile(G.context, UrlSdCart, response.toString());
                if (!fileCategory.exists()) {
                    ResponseJsonCategory = response;
                    new GetJsonCategory().execute(response);
                } else if (fileCategory.exists() && G.checkOnlineState())
                    GetCategoryFromCard(UrlSdCart);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // All three failure overloads share this logic: show the cached list if the file
                // exists, then either offer a retry snackbar or stop the progress indicator,
                // depending on G.checkOnlineState().
                File file = new File(G.DIR_FILE_JSON + UrlSdCart);
                if (file.exists())
                    GetCategoryFromCard(UrlSdCart);
                if (G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                else
                    CustomProgress.Stop();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + UrlSdCart);
                if (file.exists())
                    GetCategoryFromCard(UrlSdCart);
                if (G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                else
                    CustomProgress.Stop();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + UrlSdCart);
                if (file.exists())
                    GetCategoryFromCard(UrlSdCart);
                if (G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                else
                    CustomProgress.Stop();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });


    }

    /**
     * Reads the named file under G.DIR_FILE_JSON and parses it as a JSON array. A parse error is
     * printed, and in that case neither ReadJson nor CustomProgress.Stop() runs.
     */
    private void GetCategoryFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);
            CustomProgress.Stop();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ReadJson(JSONArray response) {
        itemAsli.clear();
        for (int i = 0; i < response.length(); i++) {
            try {
                // Each element is parsed on its own, so a missing key or wrong type skips only
                // that element. For example, an object without "Forbid" is left out while the rest
                // are still added.
                JSONObject items = response.getJSONObject(i);
                String Name = items.getString("Name");
                String Description = items.getString("Description");
                String PicLink = items.getString("PicLink");
                boolean HasChild = items.getBoolean("HasChild");
                boolean HasFilter = items.getBoolean("HasFilter");
                boolean Forbid = items.getBoolean("Forbid");
                int Id = items.getInt("Id");
                // A null or absent ParentId becomes 0, which sort treats as a root category.
                int ParentId = 0;
                if (!items.isNull("ParentId")) {
                    ParentId = items.getInt("ParentId");
                }

                ItemAllCategories itemCategory = new ItemAllCategories();
                itemCategory.id = Id;
                itemCategory.name = Name;
                itemCategory.pic_link = Urls.IMAGE + PicLink;
                itemCategory.description = Description;
                itemCategory.has_child = HasChild;
                itemCategory.forbid = Forbid;
                itemCategory.has_filter = HasFilter;
                // Type 0 marks a root that has children, and type 1 marks everything else. For
                // example, ParentId 0 with HasChild true gives 0, while ParentId 0 with HasChild
                // false gives 1.
                if (ParentId == 0 && HasChild) {
                    itemCategory.type = 0;
                } else {
                    itemCategory.type = 1;
                }
                itemCategory.parent_id = ParentId;
                itemAsli.add(itemCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sort();
    }

    /**
     * Rebuilds G.item_all_category with each root followed by its direct children, both in
     * itemAsli order. For example, A(id 1, parent 0), C(id 3, parent 0), B(id 2, parent 1) gives
     * A, B, C. A category whose parent is not a root is not added. The nested scan costs n²
     * comparisons.
     */
    private void sort() {
        G.item_all_category.clear();
        for (int i = 0; i < itemAsli.size(); i++) {
            ItemAllCategories category = itemAsli.get(i);
            if (category.parent_id == 0) {
                G.item_all_category.add(category);
                for (int j = 0; j < itemAsli.size(); j++) {
                    ItemAllCategories category1 = itemAsli.get(j);
                    if (category.id == category1.parent_id) {
                        G.item_all_category.add(category1);
                        isAllParent = false;
                    }
                }
            }
        } //end for 1

        // A new adapter is set after every rebuild; AdapterListAllCategories takes no arguments
        // here, so the list is passed only through G.item_all_category.
        stickyList.setAdapter(new AdapterListAllCategories());
    }

    /**
     * Stops the progress indicator and shows an indefinite right-to-left snackbar whose action
     * starts the whole load again.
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
                    public void onActionClicked(Snackbar snackbar) {
                        // The retry creates a new CustomProgress for G.currentActivity before
                        // calling GetAllCategory again, which sends a new request.
                        new CustomProgress(G.currentActivity);
                        GetAllCategory();
                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The third argument to SnackbarManager.show is 0 when SharedPanel.ReadLeftToRight() is
        // true, and 1 otherwise.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b)
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        else
            SnackbarManager.show(snackbar, G.currentActivity, 1);
    }

    private class GetJsonCategory extends AsyncTask<JSONArray, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... params) {
            // Writes the cache on a background thread, then onPostExecute reads the file back on
            // the UI thread so the list is built from the saved copy.
            G.createCacheFile(G.context, UrlSdCart, ResponseJsonCategory.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            GetCategoryFromCard(UrlSdCart);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }
}
