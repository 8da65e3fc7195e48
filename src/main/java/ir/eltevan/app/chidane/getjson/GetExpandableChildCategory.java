/*
 * Fetches the child categories of one header in the category list and shows them under that group,
 * then expands it. It reuses GetExpandableCategory's shared header list to find the group's name,
 * which becomes the key in the child map given to a newly built adapter. As in that class, a
 * successful response is cached to a JSON file by a background task and then parsed back from that
 * file. Offline with a cache, or after a failure, the cached file is parsed instead. Once the
 * children are placed, the header row's progress bar is hidden and its arrow is shown.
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

import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.adapter.ExpandableListAdapter;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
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

public class GetExpandableChildCategory {

    /**
     * Instance map, so when the adapter is rebuilt it holds only the group that this instance
     * loaded.
     */
    HashMap<String, ArrayList<ItemChildCategory>> listDataChild ;
    public long IdCategory;
    private int idParent;
    public int position;
    /**
     * Together with the two fields below, static, so each new instance replaces the list, adapter
     * and header row seen by all earlier instances, including requests still in flight.
     */
    public static ExpandableListView parent;
    public static ExpandableListAdapter listAdapterEx;
    public static View view;
    /**
     * For category 7 this is "ChildCategory7.dll" under G.DIR_FILE_JSON.
     */
    private String SdPath;
    public int IdChildCategory;
    ArrayList<ItemChildCategory> item_child_category1;
    public JSONArray ResponseJsonSlider;
    List<ItemCategory> listDataHeader;

    /**
     * Construction starts the request; position must be the group's index in
     * GetExpandableCategory.listDataHeader, and view must be the header row that holds the
     * progress bar and arrow.
     */
    public GetExpandableChildCategory(long idCategory, int position, ExpandableListAdapter listAdapter, ExpandableListView parent, View view) {

        // The id is cut to int for the file name, while the handler in GetChild builds its name
        // from the long value; the two names match only while the id fits in an int.
        this.idParent=(int)idCategory;
        this.SdPath="ChildCategory"+idParent+".dll";
        this.view=view;
        this.IdCategory=idCategory;
        this.position=position;
        this.parent=parent;
        this.listAdapterEx=listAdapter;
        listDataHeader = GetExpandableCategory.listDataHeader;
        listDataHeader = new ArrayList<ItemCategory>();
        listDataChild = new HashMap<String, ArrayList<ItemChildCategory>>();
        GetChild(idCategory, position);
    }


    /**
     * Sends the request for this parent's children; the handler callbacks capture position for
     * their cache fallbacks.
     */
    public  void GetChild(long IdParent, final int position)  {
        item_child_category1=new ArrayList<>();
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        // No sort suffix is appended here, unlike the header request.
        String url = "https://shop.example/api/category/"+ IdParent + "/childs";
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore( G.context);;
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie",  G.cookie );
        newCookie.setDomain( "shop.example" );
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.get(url , new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + "ChildCategory" + IdParent + ".dll");


            @Override
            public void onStart() {
                // Offline with a cache, the cached children are shown before the request finishes.
                if (file.exists() && !G.checkOnlineState()) {
                    GetChildFromCard("ChildCategory" + IdParent + ".dll",position);

                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // Each header named exactly "forbid" shows the forbid message once, and the
                // children are still cached and shown afterwards.
                for (int i = 0; i < headers.length; i++) {
                    Header h = headers[i];
                    if (h.getName().equals("forbid")) {
                        // show error message
                        ShowMessage.show("" + MySettings.ForbidText);
                    }
                }
                // Stored for the background task, which writes this field to the cache.
                ResponseJsonSlider = response;
                GetJsonChild get=new GetJsonChild();
                get.execute(response);

            }





            // Every failure overload stops the progress indicator and falls back to the cached
            // file if it exists.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) { GetChildFromCard(SdPath,position);}




                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) { GetChildFromCard(SdPath,position);}


                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);
                CustomProgress.Stop();
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) { GetChildFromCard(SdPath,position);}
            }

            // Runs after either success or failure, so the progress indicator stops even while the
            // cache task is still pending.
            @Override
            public void onFinish() {
                CustomProgress.Stop();
                super.onFinish();

            }




        });
    }


    /**
     * If the cache is not valid JSON, the exception is only logged and the group is neither filled
     * nor expanded.
     */
    private void GetChildFromCard(String FileName, int potion) {
        try {

            File file = new File(G.DIR_FILE_JSON+ FileName);
            String response = G.readFile(file);
            JSONArray jsonArrayList =new JSONArray(response);
            ReadJsonChild(jsonArrayList,potion);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds the child list, stores it under the header's name, rebuilds the adapter with the
     * shared headers and expands the group at potion. The position field must index an entry in
     * GetExpandableCategory.listDataHeader, which that class fills, or the lookup throws.
     */
    public void ReadJsonChild(JSONArray response, int potion) {

        ArrayList<ItemChildCategory> item_child_category=new ArrayList<>();
        for(int i=0; i<(response.length());i++){


            // Each element has its own try, so an element missing any required field is skipped.
            try {

                JSONObject items = response.getJSONObject(i);
                String Name = items.getString("Name");
                boolean HasChild = items.getBoolean("HasChild");
                boolean HasFilter = items.getBoolean("HasFilter");
                int Id = items.getInt("Id");
                boolean Forbid = items.getBoolean("Forbid");



               ItemChildCategory itemChildCategory=new ItemChildCategory();
                itemChildCategory.name=Name;
                itemChildCategory.pic_link= Utils.optString(items,"PicLink");
                itemChildCategory.id=Id;
                itemChildCategory.forbid=Forbid;
                itemChildCategory.has_child=HasChild;
                itemChildCategory.has_filter=HasFilter;

                item_child_category.add(itemChildCategory);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Looked up in the static view, which is the header row passed to the most recently
        // constructed instance.
        ProgressBar progressBarHeaderCategory=(ProgressBar)view.findViewById(R.id.progressBarHeaderCategory);
        ImageView imgDownHeaderCategory=(ImageView) view.findViewById(R.id.imgDownHeaderCategory);

        // Keyed by the header name taken through the position field, not potion; two headers with
        // the same name share one entry.
        listDataChild.put(GetExpandableCategory.listDataHeader.get(position).name,item_child_category); // Header, Child data

        // A new adapter built only from this instance's map, so children loaded by other instances
        // are not part of it.
        listAdapterEx=new ExpandableListAdapter(G.context,GetExpandableCategory.listDataHeader,listDataChild);
        CategoryActivity.expListCategory.setAdapter(listAdapterEx);
        listAdapterEx.notifyDataSetChanged();

        // Expands using the potion argument; every caller in this class passes the same value as
        // position.
        parent.expandGroup(potion);

        // Swaps the header row's loading indicator back to its arrow once the group is shown.
        progressBarHeaderCategory.setVisibility(View.GONE);
        imgDownHeaderCategory.setVisibility(View.VISIBLE);


    }

    /**
     * Caches the response off the main thread, then reloads the group from that file on the main
     * thread.
     */
    private class GetJsonChild extends AsyncTask<JSONArray,Void,String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {
            // Writes ResponseJsonSlider rather than params, so it saves whatever response
            // onSuccess stored last.
            G.createCacheFile(G.context, SdPath, ResponseJsonSlider.toString());

            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, where ReadJsonChild can change the list and header row
            // views.
            GetChildFromCard(SdPath,position);
        }
    }
}
