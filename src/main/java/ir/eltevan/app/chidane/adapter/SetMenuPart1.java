/*
 * Fills the first section of the navigation drawer with product groups held in the shared list
 * G.item_dynamic_lists_home. When that list already has entries, the constructor attaches an
 * adapter at once. Otherwise it requests the groups from the server with shop and device headers.
 * While the request starts, a cached JSON file, if present, is parsed and shown at once. A
 * successful response is written to that cache, and when no cache existed yet, GetJsonLists writes
 * it in the background and then reads it back. ReadJson appends each parsed group to the shared
 * list and re-attaches the adapter, and tapping a row opens the product list for that group.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemDynamicListsHome;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class SetMenuPart1 {
    /**
     * Holds the latest response so that GetJsonLists can write it. The task ignores the array
     * passed to execute.
     */
    JSONArray ResponseJson;
    private DisplayImageOptions options;
    /**
     * Appended to G.DIR_FILE_JSON, and used as the same name for writing and reading the cache.
     */
    private String SdPath = "DynamicListsHome.dll";
    private String Url = "http://shop.example/api/category/null/groupproducts";

    public SetMenuPart1() {
        // A non-empty list means the groups were already loaded in this process, so the server is
        // not asked again here.
        if (G.item_dynamic_lists_home.size() >0){
            SetNavigationDrawer.lstMenuPart1.setAdapter(new ListAdapter(G.context, R.layout.item_menu, G.item_dynamic_lists_home));
        }
        else {
            getApi(Url);
        }
        // RGB_565 stores 2 bytes per pixel instead of 4, so a 100x100 image takes 20,000 bytes
        // rather than 40,000.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private void getApi(String Url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get(Url, new JsonHttpResponseHandler() {
            // The File is created once per request, but exists() is checked again in each
            // callback, so onStart and onSuccess can see different states.
            File fileLists = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // Showing the cached copy before the network answers fills the drawer without
                // waiting.
                if (fileLists.exists()) {
                    GetCategoryFromCard(SdPath);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Groups come from only one source per request. If the cache existed at start, it
                // was already parsed and this response only refreshes the file. Otherwise the
                // background task writes the response and parses it.
                if (!fileLists.exists()) {
                    ResponseJson = response;
                    new GetJsonLists().execute(response);
                }

                // The cache is written on every success, so the next request's onStart shows this
                // response.
                G.createCacheFile(G.context, SdPath, response.toString());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                CustomProgress.Stop();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }


        });
    }

    /**
     * Malformed JSON only prints a stack trace and leaves the shared list as it was.
     */
    private void GetCategoryFromCard(String FileName) {

        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response;
            response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ReadJson(JSONArray response) {

        // Each entry is parsed in its own try, so an entry lacking Id, Name or Expire is skipped
        // while the others are still added.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject items = response.getJSONObject(i);
                int Id = items.getInt("Id");
                String Name = items.getString("Name");
                String Expire = items.getString("Expire");
                int CategoryId = 0;
                // isNull is true both for a missing key and for JSON null. For example,
                // {"Id":3,"Name":"A","Expire":"x","CategoryId":null} gives category_id 0.
                if (!items.isNull("CategoryId"))
                    CategoryId = items.getInt("CategoryId");
                ItemDynamicListsHome dynamicListsHome = new ItemDynamicListsHome();
                dynamicListsHome.id = Id;
                dynamicListsHome.category_id = CategoryId;
                dynamicListsHome.name = Name;
                dynamicListsHome.expire = Expire;

                // Entries are appended, not replaced, so parsing the same data twice lists each
                // group twice.
                G.item_dynamic_lists_home.add(dynamicListsHome);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is built over the shared list each time, so the drawer shows every entry
        // added so far.
        SetNavigationDrawer.lstMenuPart1.setAdapter(new ListAdapter(G.context, R.layout.item_menu, G.item_dynamic_lists_home));
    }


    /**
     * Rows are read from G.item_dynamic_lists_home by position, not through getItem. They match
     * the adapter's data only because both call sites build it on that same list.
     */
    public class ListAdapter extends ArrayAdapter<ItemDynamicListsHome> {

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, List<ItemDynamicListsHome> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row is reused as is. Only a fresh row is inflated, with no parent.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_menu, null);
            }
            // Lookup view for data population
            final ItemDynamicListsHome p = G.item_dynamic_lists_home.get(position);

            TextView txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);
            final ImageView view = (ImageView) v.findViewById(R.id.imgMenuItem);
            final ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressMenu);

            if (p != null) {
                txtTitleMenu.setText(p.name);
            }
            // The tapped group's id, name and expire are passed to ListProductActivity with IsList
            // true. The activity is started from G.currentActivity.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, ListProductActivity.class);
                    intent.putExtra("IdParentProduct", p.id);
                    intent.putExtra("IsList", true);
                    intent.putExtra("Title", p.name);
                    intent.putExtra("Expire", p.expire);
                    G.currentActivity.startActivity(intent);
                }
            });
            return v;

        }
    }

    /**
     * doInBackground writes the cache off the main thread. onPostExecute then runs on the UI
     * thread and parses that file, so the list is built from exactly what was written.
     */
    private class GetJsonLists extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {

            // Reads the field rather than params, so ResponseJson must be set before execute.
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            GetCategoryFromCard(SdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
