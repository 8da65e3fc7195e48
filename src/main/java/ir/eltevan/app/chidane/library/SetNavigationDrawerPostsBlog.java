/*
 * Fills a side drawer's expandable list with top-level blog categories. The constructor looks up
 * the drawer views, installs the group click handler and calls getApi. getApi requests categories
 * that have no parent, sending the stored login cookie and the shop and device headers. A
 * successful response is written to a cache file, then GetJson reads that file back through
 * GetFromCard into ReadJson. ReadJson rebuilds G.item_blog_category and listDataHeader in step and
 * sets a new adapter. Group clicks index G.item_blog_category by position, so the list and the
 * adapter's headers must keep the same order.
 */
package ir.eltevan.app.chidane.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.navdrawer.SimpleSideDrawer;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.activity.BlogPostsActivity;
import ir.eltevan.app.chidane.adapter.ExpandableListAdapterPostsBlog;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandExpandableListView;
import ir.eltevan.app.chidane.getjson.GetExpandableChildCategoryPostsBlog;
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

public class SetNavigationDrawerPostsBlog {
    /**
     * The activity is static, so a new instance replaces it for all instances. ListAdapter uses it
     * to load the font asset.
     */
    public static Activity activity;
    private SimpleSideDrawer mNav;
    public static TextView txtGoNewsLatter;
    public static ExpandExpandableListView lstCategoryBlog;
    /**
     * Keeps the last successful response so that GetJson, which ignores its own argument, can
     * write it to the cache.
     */
    JSONArray ResponseJson;
    /**
     * Name of the cache file, relative to G.DIR_FILE_JSON. It is set in getApi before the response
     * handler is created.
     */
    private String SdPath;
    public static BadgeView badge;
    /**
     * Header names passed to the adapter. ReadJson clears and refills this list together with
     * G.item_blog_category, so index i of each refers to the same category.
     */
    public static List<String> listDataHeader = new ArrayList<>();
    public static HashMap<String, ArrayList<ItemBlogChildCategory>> listDataChild;

    public SetNavigationDrawerPostsBlog(Activity activity, SimpleSideDrawer mNav) {
        this.activity = activity;
        this.mNav = mNav;
        initialize();
        getApi();
    }

    private void initialize() {
        G.isDrawer = true;
        txtGoNewsLatter = (TextView) mNav.findViewById(R.id.txtGoNewsLatter);
        lstCategoryBlog = (ExpandExpandableListView) mNav.findViewById(R.id.lstCategoryBlog);
        SetOnClick();
    }

    private void SetOnClick() {
        // Returning true marks every group click as handled, so the list never expands or
        // collapses a group on its own. Only the explicit collapseGroup call, or the child-loading
        // class, changes what is shown.
        lstCategoryBlog.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ItemBlogCategory itemCategory = G.item_blog_category.get(groupPosition);
                ProgressBar progressBarHeaderCategory = (ProgressBar) v.findViewById(R.id.progressBarHeaderCategory);
                ImageView imgDownHeaderCategory = (ImageView) v.findViewById(R.id.imgDownHeaderCategory);
                // An open group collapses. A closed group with no children opens its posts screen
                // with the category ID and name. A closed group with children shows the header's
                // spinner in place of its arrow and hands the category ID, position, shared
                // adapter, list and header view to GetExpandableChildCategoryPostsBlog.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    if (itemCategory.has_child == false) {
                        Intent intent = new Intent(G.context, BlogPostsActivity.class);
                        intent.putExtra("ParentId", itemCategory.id);
                        intent.putExtra("Title", itemCategory.name);
                        G.currentActivity.startActivity(intent);
                    } else {
                        progressBarHeaderCategory.setVisibility(View.VISIBLE);
                        imgDownHeaderCategory.setVisibility(View.GONE);
                        new GetExpandableChildCategoryPostsBlog(itemCategory.id, groupPosition, GetExpandableChildCategoryPostsBlog.listAdapterEx, parent, v);
                    }
                }
                return true;
            }
        });
    }

    public void getApi() {
        // The login token saved under INFOLOGIN/pk is sent as the .AspNet.ApplicationCookie value
        // for the API host, with path "/".
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("mallsite.example");
        newCookie.setPath("/");

        myCookieStore.addCookie(newCookie);
        // The shopid header takes the current global Urls.SHOP_ID, so the categories returned
        // depend on whichever shop was selected last.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        SdPath = "BlogCategory0.dll";
        // The OData-style filter "ParentId eq null" limits the result to root categories; child
        // categories are loaded separately on group click.
        client.get("http://mallsite.example/api/blogcategory?$filter=ParentId eq null",
                new JsonHttpResponseHandler() {
                    // The File is created when the handler is constructed, which is why SdPath has
                    // to be assigned before the request line.
                    File file = new File(G.DIR_FILE_JSON + SdPath);

                    @Override
                    public void onStart() {
                        // Offline: show the cached categories right away
                        if (file.exists() && !G.checkOnlineState())
                            GetFromCard(SdPath);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        // The raw response is cached on the calling thread, and GetJson then
                        // writes it again from ResponseJson in the background before reloading.
                        G.createCacheFile(G.context, SdPath, response.toString());
                        ResponseJson = response;
                        new GetJson().execute(response);
                    }

                    // The three onFailure overloads cover string, array and object error bodies,
                    // and all run the same steps. They stop the progress dialog, load the cached
                    // categories if the file exists and the device reports online, and then, still
                    // online, show the retry snackbar.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        CustomProgress.Stop();
                        if (file.exists() & G.checkOnlineState())
                            GetFromCard(SdPath);
                        if (G.checkOnlineState())
                            showSnackBar(G.currentActivity.getWindow().getDecorView());
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        CustomProgress.Stop();
                        if (file.exists() & G.checkOnlineState())
                            GetFromCard(SdPath);
                        if (G.checkOnlineState())
                            showSnackBar(G.currentActivity.getWindow().getDecorView());
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        CustomProgress.Stop();
                        if (file.exists() & G.checkOnlineState())
                            GetFromCard(SdPath);
                        if (G.checkOnlineState())
                            showSnackBar(G.currentActivity.getWindow().getDecorView());
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    /**
     * Reads and parses the cached file. A JSONException is printed and nothing is rebuilt, so the
     * drawer keeps its previous contents.
     */
    private void GetFromCard(String FileName) {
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
     * Each array element must contain Name, PageDescription, PageKeyword, PageTitle, Permalink,
     * Id, Blogs, Show and HasChild. An element missing any of them throws inside the loop and is
     * skipped alone. Elements with Show false are dropped. For example, three elements where only
     * the second has Show false give two headers, at positions 0 and 1, taken from elements 0 and
     * 2.
     */
    private void ReadJson(JSONArray response) {
        G.item_blog_category.clear();
        listDataHeader.clear();
        for (int i = 0; i < response.length(); i++) {
            try {
                String StrItems = response.getString(i);
                JSONObject items = new JSONObject(StrItems);
                String Name = items.getString("Name");
                items.getString("PageDescription");
                items.getString("PageKeyword");
                items.getString("PageTitle");
                items.getString("Permalink");
                int Id = items.getInt("Id");
                int Blogs = items.getInt("Blogs");
                boolean Show = items.getBoolean("Show");
                boolean HasChild = items.getBoolean("HasChild");
                if (Show) {
                    ItemBlogCategory task = new ItemBlogCategory();
                    task.name = Name;
                    // page_description is filled with the category name, not with the
                    // PageDescription value read above.
                    task.page_description = Name;
                    task.has_child = HasChild;
                    task.id = Id;
                    task.count_blogs = Blogs;

                    G.item_blog_category.add(task);
                    listDataHeader.add(Name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new adapter is built on every load rather than refreshing the existing one.
        lstCategoryBlog.setAdapter(new ExpandableListAdapterPostsBlog(G.context, listDataHeader, listDataChild));
        CustomProgress.Stop();
    }

    /**
     * The snackbar stays until dismissed. Its refresh action shows a progress dialog, clears the
     * category list and calls getApi again, so the retry runs the same online and offline paths as
     * the first request.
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
                        new CustomProgress(G.currentActivity);
                        G.item_blog_category.clear();
                        getApi();
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));

        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The stored left-to-right setting only changes the boolean passed to
        // SnackbarManager.show.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b == false)
            SnackbarManager.show(
                    snackbar, G.currentActivity, true);
        else
            SnackbarManager.show(
                    snackbar, G.currentActivity, false);
    }

    /**
     * ArrayAdapter that shows a category's name and its post count in parentheses, for example
     * "(12)", reusing convertView when the list supplies one.
     */
    public class ListAdapter extends ArrayAdapter<ItemBlogCategory> {
        ArrayList<ItemBlogCategory> adapter = new ArrayList<ItemBlogCategory>();
        @SuppressWarnings("unchecked")
        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, ArrayList<ItemBlogCategory> items) {
            super(context, resource, items);
            this.adapter = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_list_blog_category, null);
            }
            ItemBlogCategory p = adapter.get(position);
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitleBlogCtegory);
            TextView txtCountPostsCategory = (TextView) v.findViewById(R.id.txtCountPostsCategory);
            // The typeface is loaded from the assets each time a row is bound.
            Typeface face = Typeface.createFromAsset(activity.getAssets(),
                    "font/IRAN Sans.ttf");
            txtTitle.setTypeface(face);
            ProgressBar pgMenu = (ProgressBar) v.findViewById(R.id.progressMenu);
            // A null item leaves the row's texts as they were.
            if (p != null) {
                txtTitle.setText(p.name);
                txtCountPostsCategory.setText("(" + p.count_blogs + ")");
            }
            return v;
        }
    }

    /**
     * Writes ResponseJson to the cache in the background. onPostExecute then runs on the UI thread
     * and rebuilds the list from that file, so successful responses reach the drawer through the
     * cache.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {
        @Override
        protected String doInBackground(final JSONArray... _Array) {
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            GetFromCard(SdPath);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
