/*
 * Lists the blog categories under one parent taken from the "ParentId" extra: 0 requests the
 * top-level categories, and any other id requests that category's children. getApi fetches a JSON
 * array using the stored login cookie and shop headers. On success the array is cached to a file
 * for that parent, then read back through GetFromCard and ReadJson into the shared
 * G.item_blog_category list, which ListAdapter shows with each category's post count. When offline
 * at start, a cached copy is shown. When a request fails while online, the screen falls back to
 * the cache and shows a snackbar whose refresh action repeats the request.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemBlogCategory;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class BlogListActivity extends BaseAppCompactActivity {

    private String url;
    int parentId;

    ListView lstBlogListCategory;
    ListView lstCategory2;
    ListView lstCategory3;
    /**
     * Last successful response, kept so that GetJson can write it to the cache.
     */
    JSONArray ResponseJson;
    /**
     * Shown when the server returns an empty array and hidden otherwise.
     */
    private static TextView Blogempty;
    /**
     * Cache file name under G.DIR_FILE_JSON. Parent 5 gives BlogCategory5.dll, so each level of
     * the category tree is cached separately.
     */
    private String SdPath;

    /**
     * Set again on each resume, so G.currentActivity, which the failure handlers and showSnackBar
     * use, points at this screen when it comes back to the front.
     */
    @Override
    protected void onResume() {
        final ActionBar actionBar = getSupportActionBar();
        new SetActionBar(BlogListActivity.this, actionBar, null);
        G.currentActivity = BlogListActivity.this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blog_list);
        G.currentActivity = BlogListActivity.this;

        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            parentId = extera.getInt("ParentId");
            setTitle("" + extera.getString("Title"));
            // Parent 0 selects the root list; for parent 5 the url ends in
            // /api/blogcategory/5/children.
            if (parentId == 0) {
                url = "http://shop.example/api/blogcategory";
            } else {
                url = "http://shop.example/api/blogcategory/" + parentId + "/children";
            }
            SdPath = "BlogCategory" + parentId + ".dll";
        }

        lstBlogListCategory = (ListView) findViewById(R.id.lstBlogListCategory);
        Blogempty = (TextView) findViewById(R.id.Blogempty);
        // The progress started here is ended by ReadJson, the failure handlers or showSnackBar.
        new CustomProgress();
        getApi();

    }

    public void getApi() {
        // The stored login token (empty if none) goes out as the .AspNet.ApplicationCookie cookie
        // for shop.example, together with the shop and device headers.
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

        client.get(url, new JsonHttpResponseHandler() {

            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // Offline with a cache file, the cached categories appear at once; online, the
                // list waits for the response. The request is sent in both cases.
                if (file.exists()) {
                    if(!G.checkOnlineState()){
                        GetFromCard(SdPath);
                    }else{
                        return;
                    }
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONArray response) {

                // Here the base handler runs first. The list is then cached and later rebuilt from
                // the file by GetJson after its background write. The empty-state text is toggled
                // from the response size right away, before that task finishes.
                super.onSuccess(statusCode, headers, response);
                G.createCacheFile(G.context, SdPath, response.toString());

                ResponseJson = response;
                new GetJson().execute(ResponseJson);

                if (response.length() == 0) {
                    Blogempty.setVisibility(View.VISIBLE);
                } else {
                    Blogempty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgress.Stop();
                // The single & evaluates both sides, so the connection is checked even with no
                // cache file. The cache fallback and the snackbar happen only while
                // G.checkOnlineState reports online; offline, onStart has already shown any cached
                // list. All three failure overloads do the same.
                if (file.exists() & G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState()) {
                    // The snackbar is attached to whichever activity last registered itself in
                    // G.currentActivity.
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                if (file.exists() & G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                if (file.exists() & G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    private void GetFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            // The cache must hold a JSON array; a parse error is only logged and leaves the list
            // as it was.
            JSONArray jsonArray = new JSONArray(response);
            ReadJson(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ReadJson(JSONArray response) {

        // The shared list is cleared first, so each call replaces the items rather than appending
        // to them. An empty array leaves the list empty and the ListView blank.
        G.item_blog_category.clear();
        for (int i = 0; i < response.length(); i++) {
            try {
                // Each element is taken as its JSON text and parsed again into an object; an
                // element that is not an object fails here and is skipped.
                String StrItems = response.getString(i);
                JSONObject items = new JSONObject(StrItems);
                // Every key read here must be present with the right type. A missing one throws
                // and skips just that category, because the catch is inside the loop.
                String Name = items.getString("Name");
                items.getString("PageDescription");
                items.getString("PageKeyword");
                items.getString("PageTitle");
                items.getString("Permalink");
                int Id = items.getInt("Id");
                int Blogs = items.getInt("Blogs");
                boolean Show = items.getBoolean("Show");
                boolean HasChild = items.getBoolean("HasChild");

                // Only categories whose Show flag is true are listed.
                if (Show) {
                    ItemBlogCategory task = new ItemBlogCategory();
                    task.name = Name;
                    task.page_description = Name;
                    task.has_child = HasChild;
                    task.id = Id;
                    task.count_blogs = Blogs;
                    G.item_blog_category.add(task);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter wraps G.item_blog_category itself, so later changes to that list reach these
        // rows once notifyDataSetChanged is called.
        lstBlogListCategory.setAdapter(new ListAdapter(G.context, R.layout.item_list_blog_category, G.item_blog_category));
        if (lstCategory2 != null) {
            lstCategory2.setAdapter(new ListAdapter(G.context, R.layout.item_list_blog_category, G.item_blog_category));
        }
        if (lstCategory3 != null) {
            lstCategory3.setAdapter(new ListAdapter(G.context, R.layout.item_list_blog_category, G.item_blog_category));
        }

        // The progress stops once the list is bound, including when no item passed the Show
        // filter.
        CustomProgress.Stop();
    }

    /**
     * The three-argument constructor keeps the same list in the adapter field, so getView reads
     * rows from the list whose size the ArrayAdapter reports.
     */
    public class ListAdapter extends ArrayAdapter<ItemBlogCategory> {
        ArrayList<ItemBlogCategory> adapter = new ArrayList<>();

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, ArrayList<ItemBlogCategory> items) {
            super(context, resource, items);
            adapter = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // A recycled row view is reused; a new one is inflated with no parent only when none
            // is given.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_list_blog_category, null);
            }
            ItemBlogCategory p = adapter.get(position);
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitleBlogCtegory);
            TextView txtCountPostsCategory = (TextView) v.findViewById(R.id.txtCountPostsCategory);
            // The font is loaded from assets on each row bind and applied only to the title.
            Typeface face = Typeface.createFromAsset(getAssets(), "font/IRAN Sans.ttf");
            txtTitle.setTypeface(face);
            ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressMenu);

            // For a category with 7 posts the count view reads (7).
            if (p != null) {
                txtTitle.setText(p.name);
                txtCountPostsCategory.setText("(" + p.count_blogs + ")");
            }

            return v;

        }
    }

    /**
     * Called after a failed request while online. It stops the progress and shows an indefinite
     * right-to-left snackbar. Its refresh action clears the shared list, blanks the current rows,
     * shows the progress on G.currentActivity and sends the request again, so the new result
     * replaces the cleared list.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        G.item_blog_category.clear();
                        // getAdapter returns null until ReadJson has first bound the list;
                        // instanceof is false for null, so the notify step is skipped then.
                        if (lstBlogListCategory.getAdapter() instanceof ArrayAdapter) {
                            ((ArrayAdapter) lstBlogListCategory.getAdapter()).notifyDataSetChanged();
                        }
                        getApi();
                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        boolean b = SharedPanel.ReadLeftToRight();
        // The stored left-to-right setting chooses the third argument passed to
        // SnackbarManager.show.
        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }
    }

    /**
     * Background step of the success path: doInBackground rewrites the cache from the ResponseJson
     * field. Then onPostExecute, on the UI thread, rebuilds the list from that file through
     * GetFromCard.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... params) {
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            GetFromCard(SdPath);
        }
    }
}
