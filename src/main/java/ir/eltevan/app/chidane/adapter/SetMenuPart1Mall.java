/*
 * Fills the first section of the mall drawer from the shared list G.item_shop_group_list and
 * routes each tap according to the item's link_type. When that list is empty, the constructor
 * leaves the drawer list as it is. The loading methods follow the same cache-then-network pattern
 * as the plain menu, with the mall shop id header and their own cache file name. ReadJson keeps
 * only the id and name of each entry. The click handler can open a category, switch shop and
 * restart from the splash screen, open a browser, or open a shop list.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Patterns;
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

import ir.eltevan.app.chidane.activity.MallListCategoryActivity;
import ir.eltevan.app.chidane.activity.MallListShopActivity;
import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetNavigationDrawerMall;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemShopGroupList;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class SetMenuPart1Mall {
    JSONArray ResponseJson;
    private DisplayImageOptions options;
    /**
     * A separate file name from the plain menu's, so both caches can sit in G.DIR_FILE_JSON
     * together.
     */
    private String SdPath = "DynamicListsHomeMall.dll";
    private String Url = "http://shop.example/api/category/null/groupproducts";

    public SetMenuPart1Mall() {
        // A non-empty shared list is shown straight away through a new adapter.
        if (G.item_shop_group_list.size() > 0) {
            SetNavigationDrawerMall.lstMenuPart1Mall.setAdapter(new ListAdapter(G.context, R.layout.item_menu, G.item_shop_group_list));
        }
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
        // Only the mall shop id header is sent here; no device header is added.
        client.addHeader("shopid", Urls.SHOP_ID_MALL);
        client.get(Url, new JsonHttpResponseHandler() {
            File fileLists = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // Shows the cached copy while the request is under way.
                if (fileLists.exists()) {
                    GetCategoryFromCard(SdPath);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The background task runs only when no cache existed at this point; otherwise the
                // cached copy has already been parsed in onStart.
                if (!fileLists.exists()) {
                    ResponseJson = response;
                    new GetJsonLists().execute(response);
                }

                G.createCacheFile(G.context, "DynamicListsHome.dll", response.toString());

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
     * On malformed JSON this prints a stack trace and leaves the shared list unchanged.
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

        // Each entry must still hold Id, Name and Expire, or it is skipped. CategoryId is read
        // when present but not stored, and only id and name reach the item.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject items = response.getJSONObject(i);
                int Id = items.getInt("Id");
                String Name = items.getString("Name");
                String Expire = items.getString("Expire");
                int CategoryId = 0;
                if (!items.isNull("CategoryId"))
                    CategoryId = items.getInt("CategoryId");
                ItemShopGroupList dynamicListsHome = new ItemShopGroupList();
                dynamicListsHome.id = Id;
                dynamicListsHome.name = Name;

                // Appends to the shared list, so parsing twice duplicates entries.
                G.item_shop_group_list.add(dynamicListsHome);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Re-attaches a new adapter so every entry added so far is shown.
        SetNavigationDrawerMall.lstMenuPart1Mall.setAdapter(new ListAdapter(G.context, R.layout.item_menu, G.item_shop_group_list));
    }


    public class ListAdapter extends ArrayAdapter<ItemShopGroupList> {

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, List<ItemShopGroupList> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is, and only a missing one is inflated.
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_menu, null);
            }
            // Lookup view for data population
            final ItemShopGroupList p = G.item_shop_group_list.get(position);

            TextView txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);
            final ImageView view = (ImageView) v.findViewById(R.id.imgMenuItem);
            final ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressMenu);

            if (p != null) {
                txtTitleMenu.setText(p.name);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link_type value chooses the action: 0 opens a category, 1 switches shop
                    // and restarts from the splash screen, 2 opens a browser, and 4 to 6 open a shop
                    // list. Any other value does nothing on click.
                    switch (p.link_type) {
                        case 0:
                            Intent intent1 = new Intent(G.context, MallListCategoryActivity.class);
                            // For type 0, link must be decimal integer text. For example, "12"
                            // becomes IdCategory 12.
                            intent1.putExtra("IdCategory", Integer.parseInt(p.link));
                            intent1.putExtra("TitleCategory", p.name);
                            G.currentActivity.startActivity(intent1);
                            break;
                        case 1:
                            if (p.shop_id.equals("null") && p.shop_id.length() <= 5)
                                break;
                            // SHOP_ID is assigned before the splash screen is started, so
                            // everything run after this line sees the chosen shop id.
                            Urls.SHOP_ID = "" + p.shop_id;
                            new G();
                            Intent intent = new Intent(G.context, SplashScreenActivity.class);
                            G.currentActivity.startActivity(intent);
                            break;
                        case 2:

                            //Checking if string is a URL
                            if (Patterns.WEB_URL.matcher(p.link).matches()) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(p.link.contains("://") ? p.link : "http://" + p.link));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                G.currentActivity.startActivity(browserIntent);
                            } else {
                                // Text that does not match Patterns.WEB_URL opens a fixed fallback
                                // address instead of failing.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                G.currentActivity.startActivity(browserIntent);
                            }
                            break;
                        // Types 4, 5 and 6 share one branch. The "" + prefix turns a null name
                        // into the text null.
                        case 4: case 5: case 6:
                            Intent in = new Intent(G.context, MallListShopActivity.class);
                            in.putExtra("NameCategory", "" + p.name);
                            in.putExtra("IdCategory", p.id);
                            in.putExtra("IsList", true);
                            in.putExtra("Color1", p.color1);
                            in.putExtra("Color2", p.color2);
                            G.currentActivity.startActivity(in);
                            break;

                    }
                }
            });
            return v;

        }
    }

    /**
     * Writes ResponseJson to the cache in the background, then parses that file on the UI thread
     * in onPostExecute.
     */
    private class GetJsonLists extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {

            // Uses the field, not params, so ResponseJson must be set before execute.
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
