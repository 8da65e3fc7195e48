/*
 * Shows the active FAQ entries of one category and falls back to a cached copy of the last
 * response. onCreate takes the category id from the intent and calls getApi, which sends the
 * session cookie with a filtered GET request. A successful response is written to a cache file.
 * GetJson then rewrites that file in the background and hands control to GetFromCard, which parses
 * the file through ReadJson into the shared G.item_faq list and a fresh ListAdapter. Failures and
 * offline starts read the same cache file, and a snackbar offers a retry that calls getApi again.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import ir.eltevan.app.chidane.service.ItemFaq;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class FaqActivity extends BaseAppCompactActivity {

    /**
     * Static so the response handler and ReadJson, which run later, reach the views assigned by
     * the most recent onCreate; a newer FaqActivity overwrites them.
     */
    public static ListView lstFaq;
    public static TextView Newsempty;
    /**
     * Cache file name under G.DIR_FILE_JSON. onSuccess and GetJson write this name and GetFromCard
     * reads it, so all three must use the same value.
     */
    private String SdPath;
    public static ListAdapter adapter;
    /**
     * Category filter for the request; 0 when the intent carries no "id" extra.
     */
    public static long CatId;

    @Override
    protected void onResume() {
        // G.currentActivity is set again on return because the failure handlers and showSnackBar
        // use that field as the host window for the snackbar.
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(FaqActivity.this, actionBar, null);
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        G.currentActivity = this;
        Bundle b = getIntent().getExtras();

        // Missing extras and a missing "id" key both give 0, which the request turns into a filter
        // on a null CategoryId.
        CatId = b != null ? b.getLong("id",0) : 0;
        lstFaq = (ListView) findViewById(R.id.lstFaq);
        Newsempty = (TextView) findViewById(R.id.Newsempty);
        SdPath = "Faq.dll";

        // The progress started here ends at CustomProgress.Stop() in GetFromCard or showSnackBar,
        // whichever runs first.
        new CustomProgress();
        getApi();
    }

    public void getApi() {
        // Emptied before the request so that ReadJson always rebuilds the list from scratch.
        G.item_faq.clear();
        // The value stored under INFOLOGIN/pk is sent as the .AspNet.ApplicationCookie, which
        // carries the logged-in session to the server.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(
                G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(
                ".AspNet.ApplicationCookie", G.cookie);
        // Domain and path must match the request host for the cookie store to attach this cookie.
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        // A category id of 0 means "no category"
        client.get("https://shop.example/api/faq"+"?$filter=CategoryId eq "+(CatId == 0 ? "null" : CatId), new JsonHttpResponseHandler() {
            // Built when the handler object is created, so the cache check in each callback uses
            // the same path that GetFromCard reads.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // Show the cached list while offline
                if (file.exists()) {
                    // When online, nothing is shown here and the progress stays up until a
                    // response or a failure arrives.
                    if (!G.checkOnlineState())
                        GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The cache is written here on the UI thread and written again by GetJson before
                // the list is parsed from the file.
                super.onSuccess(statusCode, headers, response);
                G.createCacheFile(G.context, SdPath, response.toString());
                ResponseJson = response;
                // The list is built from the cache file rather than from response directly, so the
                // rows always match what was written to disk.
                new GetJson().execute(response);
                // Decided on the raw array length, before ReadJson drops inactive entries, so an
                // array that holds only inactive entries keeps an empty list visible.
                if (response.length() == 0) {
                    lstFaq.setVisibility(View.GONE);
                    Newsempty.setVisibility(View.VISIBLE);
                } else {
                    lstFaq.setVisibility(View.VISIBLE);
                    Newsempty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Online with a cache: the cached list is shown and the snackbar also appears.
                // Offline with a cache: onStart already showed the cache, so neither step runs. No
                // cache: only the snackbar shows.
                if (file.exists() & G.checkOnlineState())
                    GetFromCard(SdPath);
                if (G.checkOnlineState() || !file.exists()) {
                    // The snackbar shows when online or when no cache exists; when offline with a
                    // cache the onStart cache display stands.
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Same decision as the string-body failure, applied when the error body parses as
                // a JSON array.
                if (file.exists() & G.checkOnlineState())
                    GetFromCard(SdPath);
                if (G.checkOnlineState() || !file.exists())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same decision again, for an error body that parses as a JSON object.
                if (file.exists() & G.checkOnlineState())
                    GetFromCard(SdPath);
                if (G.checkOnlineState() || !file.exists())
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Set in onSuccess just before GetJson runs; doInBackground reads this field instead of its
     * params argument.
     */
    JSONArray ResponseJson;
    /**
     * Runs the file write off the UI thread; onPostExecute then runs GetFromCard back on the UI
     * thread, where touching lstFaq is allowed.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(JSONArray... params) {
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            GetFromCard(SdPath);
        }
    }

    private void GetFromCard(String FileName) {
        // Progress stops first so the spinner ends even when parsing fails.
        CustomProgress.Stop();
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            // A JSONException here is only printed, and G.item_faq and the adapter keep their
            // previous state.
            final JSONArray jsonArray = new JSONArray(response);
            ReadJson(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ReadJson(JSONArray response) {
        // Cleared again because GetFromCard can run more than once for a single request, for
        // example from onStart and then from onPostExecute.
        G.item_faq.clear();
        for (int i = 0; i < response.length(); i++) {
            try {
                // Each element is parsed again as an object. A missing Question, Answer, IsActive
                // or Id, or a value of the wrong type, throws and skips only that element. For
                // example, [{Id:1, IsActive:true, …}, {Id:2, IsActive:false, …}, {Id:3}] yields
                // one row, for Id 1.
                String StrItems = response.getString(i);
                JSONObject items = new JSONObject(StrItems);
                final String Question = items.getString("Question");
                final String Answer = items.getString("Answer");
                final boolean IsActive = items.getBoolean("IsActive");
                final int Id = items.getInt("Id");

                if (IsActive) {
                    ItemFaq task = new ItemFaq();
                    task.question = Question;
                    task.answer = Answer;
                    task.id = Id;
                    G.item_faq.add(task);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter copies G.item_faq, so a later clear of that list does not change rows
        // already on screen.
        adapter = new ListAdapter(G.context, R.layout.item_faq, G.item_faq);
        lstFaq.setAdapter(adapter);
    }

    /**
     * Holds its own copy of the FAQ items; each row shows the question and opens the answer when
     * tapped.
     */
    public class ListAdapter extends BaseAdapter {

        private ArrayList<ItemFaq> mDisplayedValues = new ArrayList<>();

        /**
         * Keeps an empty list, so an adapter built this way reports zero rows.
         */
        public ListAdapter(Context context, int textViewResourceId) {
        }

        public ListAdapter(Context context,int resource,ArrayList<ItemFaq> items) {
            this.mDisplayedValues.addAll(items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. Inflating with a null parent means the layout
            // params on the row's root are not applied.
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(G.context);
                v = inflater.inflate(R.layout.item_faq, null);
            }

            final ItemFaq p = mDisplayedValues.get(position);
            TextView txtQuestion = (TextView) v.findViewById(R.id.txtQuestion);
            if (p != null) {
                txtQuestion.setText(p.question);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens WebViewMenuActivity with the question as "TypeHtml" and the answer as
                    // "Content", and passes both booleans as false.
                    Intent inInfo = new Intent(
                            G.context,
                            WebViewMenuActivity.class);
                    inInfo.putExtra("TypeHtml", p.question);
                    inInfo.putExtra("Content", p.answer);
                    inInfo.putExtra("StateUrl", false);
                    inInfo.putExtra("NoAccess", false);
                    startActivity(inInfo);
                }
            });
            return v;
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Indefinite snackbar shown after a failure. Its action shows progress and calls getApi again,
     * which first clears G.item_faq.
     */
    public void showSnackBar(View view) {
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar
                .with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(
                        R.string.error_connecting_to_the_internet))
                .actionLabel(
                        G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        new CustomProgress(G.currentActivity);
                        G.item_blog_posts.clear();
                        getApi();
                    }
                });

        snackbar.setTextDirection(4);
        snackbar.actionColor(G.context.getResources().getColor(
                R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The third argument to show is 0 when the left-to-right setting is on and 1 otherwise.
        boolean isLeftToRight = SharedPanel.ReadLeftToRight();
        if (isLeftToRight) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }
    }
}
