/*
 * Fetches the child categories of one blog category from the shop API and shows them under that
 * category's header in the navigation drawer's expandable list. The constructor stores the header
 * position and the views, then GetChild sends the request with the saved login cookie and the shop
 * and device headers. A successful response is written to a per-category cache file by a
 * background task and then read back through GetChildFromCard, so the list on screen is always
 * built from that file. A failed request, or a cached file found while the device is offline,
 * reads the same file directly. ReadJsonChild parses the entries, rebuilds the drawer adapter,
 * expands the group and swaps the header's spinner back to its arrow.
 */
package ir.eltevan.app.chidane.getjson;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.adapter.ExpandableListAdapterPostsBlog;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetNavigationDrawerPostsBlog;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemBlogCategory;
import ir.eltevan.app.chidane.service.ItemBlogChildCategory;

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

public class GetExpandableChildCategoryPostsBlog {

    public int IdCategory;
    public JSONArray ResponseJsonSlider;
    public int position, IdChildCategory;
    private String SdPath;
    private int idParent;
    /**
     * Static, like parent and listAdapterEx, so each new instance overwrites the values shared by
     * every instance; ReadJsonChild looks up the header's spinner and arrow in this view.
     */
    public static View view;
    /**
     * Starts as the drawer's header list, but the constructor replaces it with an empty list;
     * ReadJsonChild reads header text from SetNavigationDrawerPostsBlog directly.
     */
    static List<String> listDataHeader = SetNavigationDrawerPostsBlog.listDataHeader;
    /**
     * Maps header text to its child categories; each instance starts with a new map, so it only
     * ever holds this instance's one header.
     */
    HashMap<String, ArrayList<ItemBlogChildCategory>> listDataChild;
    public static ExpandableListView parent;
    public static ExpandableListAdapterPostsBlog listAdapterEx;
    ArrayList<ItemBlogCategory> item_child_category1;

    public GetExpandableChildCategoryPostsBlog(int idCategory, int position, ExpandableListAdapterPostsBlog listAdapterEx, ExpandableListView parent, View view) {
        // Cache file name under G.DIR_FILE_JSON; for category 12 it is
        // ChildCategoryPostBlog12.dll, the same name GetJsonChild writes and the failure handlers
        // read.
        SdPath = ("ChildCategoryPostBlog" + idCategory + ".dll");
        this.idParent = idCategory;
        this.view = view;
        IdCategory = idCategory;
        this.position = position;
        this.parent = parent;
        this.listAdapterEx = listAdapterEx;

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        GetChild(idCategory, position);
    }

    public void GetChild(final int IdParent, final int position) {

        item_child_category1 = new ArrayList<>();
        // cache file name must match the one looked up in onStart
        IdChildCategory = IdParent;


        // Reloaded on every call so the request carries the latest stored login value; an empty
        // string is used when none is saved.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // The login value goes into the persistent cookie store as an application cookie, so it is
        // sent with this request along with the shop and device headers.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("storefront.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);


        client.get("https://storefront.example/api/blogcategory/" + IdParent + "/children", new JsonHttpResponseHandler() {

            File file = new File(G.DIR_FILE_JSON + "ChildCategoryPostBlog" + IdParent + ".dll");
            @Override
            public void onStart() {
                // Shows the cached list at once only when the file exists and the device is
                // offline; when online, the list waits for the response.
                if (file.exists()) {
                    if (!G.checkOnlineState())
                        GetChildFromCard("ChildCategoryPostBlog" + IdParent + ".dll",position);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // A response header named forbid shows the configured message, once for each such
                // header, but the list is still cached and shown.
                for (int i = 0; i < headers.length; i++) {
                    Header header = headers[i];
                    if (header.getName().equals("forbid")) {
                        ShowMessage.show("" + MySettings.ForbidText);
                    }
                }

                // Kept in a field because GetJsonChild writes this field, not its own parameter,
                // to the cache.
                ResponseJsonSlider = response;

                GetJsonChild getJsonSlider = new GetJsonChild();
                getJsonSlider.execute(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Each failure variant stops the progress dialog and falls back to the cached file
                // if it exists; with no file, nothing is shown.
                CustomProgress.Stop();
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetChildFromCard(SdPath,position);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetChildFromCard(SdPath,position);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                CustomProgress.Stop();
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetChildFromCard(SdPath,position);
                }
            }

            @Override
            public void onFinish() {
                // Completed the request (either success or failure)
                CustomProgress.Stop();
                super.onFinish();
            }
        });


    }




    /**
     * Builds one child item from Name, HasChild and Id of each element. An element missing any of
     * them is skipped after its stack trace is printed. The list is stored under the header at the
     * position field, while the group expanded is the potion argument; every caller in this class
     * passes position for it.
     */
    public void ReadJsonChild(JSONArray response,final int potion) {

        final ArrayList<ItemBlogChildCategory> item_child_category = new ArrayList<>();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject items = response.getJSONObject(i);

                String Name = items.getString("Name");
                boolean HasChild = items.getBoolean("HasChild");
                int Id = items.getInt("Id");

                ItemBlogChildCategory itemChildCategory = new ItemBlogChildCategory();
                itemChildCategory.name = Name;
                itemChildCategory.id = Id;
                itemChildCategory.has_child = HasChild;

                item_child_category.add(itemChildCategory);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Looked up in the static view, so they belong to the header of the most recently
        // constructed instance.
        ProgressBar progressBarHeaderCategory = (ProgressBar)view.findViewById(R.id.progressBarHeaderCategory);
        ImageView                      imgDownHeaderCategory = (ImageView)view.findViewById(R.id.imgDownHeaderCategory);

        listDataChild.put(SetNavigationDrawerPostsBlog.listDataHeader.get(position), item_child_category); // Header, Child data
        // A new adapter is created and set on the drawer each time, built over the drawer's
        // headers and this instance's single-entry map.
        listAdapterEx = new ExpandableListAdapterPostsBlog(G.context, SetNavigationDrawerPostsBlog.listDataHeader, listDataChild);

        SetNavigationDrawerPostsBlog.lstCategoryBlog.setAdapter(listAdapterEx);

        listAdapterEx.notifyDataSetChanged();

        parent.expandGroup(potion);

        // The header's loading spinner is hidden and its arrow shown only after the children are
        // in place.
        progressBarHeaderCategory.setVisibility(View.GONE);
        imgDownHeaderCategory.setVisibility(View.VISIBLE);


    }


    /**
     * Writes the response to the cache file off the UI thread, then reads that file back on the UI
     * thread to build the list.
     */
    private class GetJsonChild extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected String doInBackground(JSONArray... params) {
            // Uses the ResponseJsonSlider field, not params; IdChildCategory equals the
            // constructor's category id, so this name matches SdPath.
            G.createCacheFile(G.context, "ChildCategoryPostBlog" + IdChildCategory + ".dll", ResponseJsonSlider.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            GetChildFromCard("ChildCategoryPostBlog" + IdChildCategory + ".dll", position);

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Reads and parses the cached file; on a JSONException the stack trace is printed and the list
     * is left unchanged.
     */
    private void GetChildFromCard(String FileName,int potion) {
        JSONArray jsonArrayList;
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            jsonArrayList = new JSONArray(response);

            ReadJsonChild(jsonArrayList,potion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
