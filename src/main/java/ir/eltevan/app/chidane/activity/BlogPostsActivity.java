/*
 * Shows a list of blog posts, either for one category or for all categories, loaded from a JSON
 * web API and cached on disk. onCreate builds the request URL and a cache file name from the
 * intent extras, then calls getApi. getApi sends an async GET with a session cookie and shop
 * headers. A successful response is written to the cache file, and GetJson later reads that file
 * back through GetFromCard, so the list is always rendered from the file. ReadJson fills the
 * shared G.item_blog_posts list and installs a fresh ListAdapter, whose filter narrows the rows by
 * title.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.navdrawer.SimpleSideDrawer;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SetNavigationDrawerPostsBlog;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemBlogPosts;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class BlogPostsActivity extends BaseAppCompactActivity {

    /**
     * Read from the "ParentId" extra; it stays 0 when the key is absent, and 0 selects the
     * all-posts endpoint.
     */
    int parentId;
    ListView lastPostsBlog;
    private SimpleSideDrawer mNav;
    private String url;
    /**
     * Static empty-state label, made visible when the API returns an empty array.
     */
    private static TextView BlogPostempty;
    /**
     * Replaced by a new instance on every ReadJson, so any reference to an older adapter no longer
     * drives the ListView.
     */
    public static ListAdapter adapter;
    /**
     * Last successful response; GetJson writes this field, not its own parameters, to the cache.
     */
    JSONArray ResponseJson;
    /**
     * Cache file name appended to G.DIR_FILE_JSON; for example, parentId 5 gives "BlogPosts5.dll".
     */
    private String SdPath;
    SetActionBar setActionBar;

    @Override
    protected void onResume() {
        // Keeps G.currentActivity on the visible screen, because the snackbar and progress dialog
        // are attached to it.
        G.currentActivity = this;
        super.onResume();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("", "onLowMemory: full memory");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // result of the voice search
        if (requestCode == 9999
                && resultCode == RESULT_OK) {

            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (matches != null && matches.size() > 0) {

                // Only the first recognition match is used.
                String searchWrd = matches.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    // Passing false fills the search box without submitting the query.
                    SetActionBar.searchView.setQuery(searchWrd,false);
                }


            }
        } else {
            // Any other request code, or a cancelled voice search, goes to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_posts);
        G.currentActivity = this;

        // url and SdPath are assigned only inside this branch.
        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            parentId = extera.getInt("ParentId");
            String title = extera.getString("Title");
            setTitle(title);
            // Both endpoints sort by PublishDate, newest first, through the $orderby query option.
            if (parentId == 0) {
                url = "https://shop.example/api/blog?$orderby=PublishDate desc";
            } else
                url = "https://shop.example/api/blogcategory/" + parentId + "/blogs?$orderby=PublishDate desc";


            SdPath = "BlogPosts" + parentId + ".dll";
        }

        lastPostsBlog = (ListView) findViewById(R.id.lastPostsBlog);
        BlogPostempty = (TextView) findViewById(R.id.BlogPostempty);
        CustomProgress customProgress = new CustomProgress();
        // The request is asynchronous, so its callbacks run after onCreate has finished setting up
        // the drawer and action bar below.
        getApi();

        ActionBar actionBar = getSupportActionBar();


        //////////NavigationDrawer////////////
        mNav = new SimpleSideDrawer(this);
        mNav.setRightBehindContentView(R.layout.navigation_drawer_posts);
        // The instance is not kept; onActivityResult reaches its search view through the static
        // SetActionBar.searchView.
        new SetActionBar(this, actionBar, mNav, true);
        SetNavigationDrawerPostsBlog setNavigationDrawerPostsBlog = new SetNavigationDrawerPostsBlog(BlogPostsActivity.this, mNav);


    }


    public void getApi() {
        G.item_blog_child_category.clear();

        // Session value stored under "INFOLOGIN"/"pk" (empty string if missing), sent below as the
        // .AspNet.ApplicationCookie for the shop domain.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        // Every request carries the shop id and device type headers.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.get(url, new JsonHttpResponseHandler() {
            // Built when the handler is created, so it uses the SdPath value at the moment getApi
            // is called.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // When a cache exists and the device is offline, the cached list is shown at once,
                // before the request ends.
                if (file.exists() && !G.checkOnlineState())
                    GetFromCard(SdPath);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The cache is written here on the UI thread and again by GetJson on a worker
                // thread.
                G.createCacheFile(G.context, SdPath, response.toString());
                ResponseJson = response;
                // GetJson renders only after its write, by reading the file through GetFromCard,
                // not from this response object.
                new GetJson().execute(response);
                // The label is toggled by the raw array length, before ReadJson drops hidden
                // posts.
                if (response.length() == 0) {
                    BlogPostempty.setVisibility(View.VISIBLE);
                } else {
                    BlogPostempty.setVisibility(View.GONE);
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // All three onFailure overloads, one per error body type, share this logic; the
                // single & evaluates both operands.
                if ((file.exists()) & G.checkOnlineState())
                    GetFromCard(SdPath);
                // The retry snackbar appears only when checkOnlineState reports a connection.
                if (G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if ((file.exists()) & G.checkOnlineState())
                    GetFromCard(SdPath);
                if (G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if ((file.exists()) & G.checkOnlineState())
                    GetFromCard(SdPath);
                if (G.checkOnlineState())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    /**
     * Reads the cached file and rebuilds the list; a parse error is only logged, and the current
     * list stays as it was.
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

    private void ReadJson(JSONArray response) {
        // The shared list is emptied first, so each load replaces the rows instead of appending to
        // them.
        G.item_blog_posts.clear();
        for (int i = 0; i < response.length(); i++) {

            try {
                // Each array element is read as a string and parsed again into an object.
                String StrItems = response.getString(i);
                JSONObject items = new JSONObject(StrItems);
                String Title = items.getString("Title");
                String PageDescription = items.getString("Abstract");
                String PicLink = items.getString("PicLink");
                String PublishDate = items.getString("PublishDate");
                int Id = items.getInt("Id");
                int Visits = items.getInt("Visits");
                // Posts with Show false are skipped; a missing key or a wrong type throws, which
                // skips only that post.
                boolean Show = items.getBoolean("Show");
                if (Show) {

                    ItemBlogPosts task = new ItemBlogPosts();
                    task.title = Title;
                    task.description = PageDescription;
                    task.publish_date = PublishDate;
                    task.id = Id;
                    // PicLink is relative and gets the Urls.IMAGE prefix.
                    task.pic_link = Urls.IMAGE + PicLink;
                    task.visits = Visits;
                    G.item_blog_posts.add(task);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // A new adapter is built over a copy of the just-filled list.
        adapter = new ListAdapter(G.context, R.layout.item_list_blog_posts, G.item_blog_posts);
        lastPostsBlog.setAdapter(adapter);

    }

    /**
     * Displays mDisplayedValues, which starts as a copy of the loaded posts and is rebuilt by
     * filter from G.item_blog_posts.
     */
    public class ListAdapter extends BaseAdapter {

        private ArrayList<ItemBlogPosts> mOriginalValues;
        private ArrayList<ItemBlogPosts> mDisplayedValues;

        public ListAdapter(Context context, int textViewResourceId) {

            mOriginalValues = new ArrayList<>();
            mDisplayedValues = new ArrayList<>();
        }

        public ListAdapter(Context context, int resource, ArrayList<ItemBlogPosts> items) {

            this.mOriginalValues = new ArrayList<>();
            this.mDisplayedValues = new ArrayList<>();
            // Copies the references, so clearing G.item_blog_posts later does not empty this
            // adapter until filter runs.
            this.mDisplayedValues.addAll(items);

        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index, not the ItemBlogPosts object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(G.context);
                v = vi.inflate(R.layout.item_list_blog_posts, null);

            }

            final ItemBlogPosts p = mDisplayedValues.get(position);

            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitleBlogPosts);
            TextView txtDatePosts = (TextView) v.findViewById(R.id.txtDatePosts);
            TextView txtDescriptionPosts = (TextView) v.findViewById(R.id.txtDescriptionPosts);
            TextView txtCountViewPosts = (TextView) v.findViewById(R.id.txtCountViewPosts);
            ImageView imgLogoPosts = (ImageView) v.findViewById(R.id.imgLogoPosts);
            // The font asset is loaded again on every getView call.
            final Typeface face = Typeface.createFromAsset(getAssets(), "font/IRAN Sans.ttf");
            txtTitle.setTypeface(face);

            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressMenu);

            if (p != null) {
                txtTitle.setText(p.title);
                txtDescriptionPosts.setText(p.description);
                ImageLoader.getInstance().displayImage(p.pic_link, imgLogoPosts, G.options);
                String date = p.publish_date;
                int length = date.length();
                // Expects dates like "YYYY-MM-DDThh:mm:ss": year comes from chars 0–3, month from
                // 5–6 and day from 8–9. Strings shorter than 10 characters leave the date view
                // untouched, which can keep text from a recycled row.
                if (length > 9) {
                    // Cuts hh:mm from chars 11–15 only when the string is long enough, else uses
                    // an empty string.
                    String time = length > 15 ? date.substring(11, 16) : "";
                    String year = date.substring(0, 4);
                    String month = date.substring(5, 7);
                    String day = date.substring(8, 10);
                    int yearInt = Integer.parseInt(year);
                    int monthInt = Integer.parseInt(month);
                    int dayInt = Integer.parseInt(day);
                    // Converts the Gregorian day to the Persian calendar; the text shown is jCal's
                    // toString output.
                    G.jCal.GregorianToPersian(yearInt, monthInt, dayInt);
                    String tosh = G.jCal.toString();
                    txtDatePosts.setText(tosh);
                }

                // Concatenating with "" passes a String; setText(int) would treat the number as a
                // resource id.
                txtCountViewPosts.setText(p.visits + "");


            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the post detail screen with its Id and Title.
                    Intent bc = new Intent(G.context, BlogContentActivity.class);
                    bc.putExtra("Id", p.id);
                    bc.putExtra("Title", p.title);

                    startActivity(bc);
                }
            });


            return v;
        }


        /**
         * Case-insensitive substring match on the title, using the default locale; for example,
         * "tea" keeps "Green Tea". An empty query restores every loaded post.
         */
        public void filter(String charText) {

            charText = charText.toLowerCase(Locale.getDefault());
            mDisplayedValues.clear();
            if (charText.length() == 0) {
                mDisplayedValues.addAll(G.item_blog_posts);
            } else {
                for (ItemBlogPosts wp : G.item_blog_posts) {
                    if (wp.title.toLowerCase(Locale.getDefault()).contains(charText)) {
                        mDisplayedValues.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }


    }

    public void showSnackBar(View view) {
        // Any running progress dialog is stopped before the error is shown.
        CustomProgress.Stop();
        final Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // Retry clears the list and repeats the whole request with the same URL
                        // and cache name.
                        CustomProgress customProgress = new CustomProgress(G.currentActivity);
                        G.item_blog_posts.clear();
                        getApi();

                    }


                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The left-to-right preference picks which mode value, 0 or 1, goes to
        // SnackbarManager.show.
        boolean isLeftToRight = SharedPanel.ReadLeftToRight();
        if (isLeftToRight) {

            SnackbarManager.show(
                    snackbar, G.currentActivity, 0);
        } else {

            SnackbarManager.show(
                    snackbar, G.currentActivity, 1);
        }
    }

    /**
     * Rewrites the cache off the UI thread, then reloads the list from that file on the UI thread.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {
            // Writes ResponseJson; params is not read.
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so ReadJson can update the ListView here.
            GetFromCard(SdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }


}
