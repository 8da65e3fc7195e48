/*
 * Shows one level of a server-defined menu as a list and opens whatever each entry points to.
 * onCreate reads the menu id, then getApi fetches that menu's entries as JSON and keeps a per-menu
 * cache file. Every display path goes through GetFromCard, which reads the cache file and hands it
 * to ReadJson to build the adapter. So the list is always drawn from the file, not directly from
 * the network response. Tapping an entry that has children opens another ListMenuActivity, so
 * nested menus stack as separate screens.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Patterns;
import android.view.Gravity;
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

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetObjectCategory;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemChildMenu;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class ListMenuActivity extends BaseAppCompactActivity {
    private ListView lstChildMenu;
    /**
     * Last network response, set in onSuccess just before GetJson runs, because GetJson's
     * background step reads this field and ignores its own parameters.
     */
    JSONArray ResponseJson;
    /**
     * Cache file name under G.DIR_FILE_JSON, one per menu id: for id 7 it is "MenuChild7.dll".
     */
    private String SdPath;
    private String titleMenu;
    int idMenu;
    private TextView txtPermissionListMenu;


    @Override
    protected void onResume() {
        // The click handlers in ListAdapter start activities through G.currentActivity, so it must
        // point at this screen again whenever it comes back to the front.
        ActionBar actionBar = getSupportActionBar();
        new SetActionBar(ListMenuActivity.this, actionBar, null);
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_menu);
        G.currentActivity = this;
        lstChildMenu = (ListView) findViewById(R.id.lstChildMenu);
        txtPermissionListMenu = (TextView) findViewById(R.id.txtPermissionListMenu);
        txtPermissionListMenu.setText((String) (MySettings.ForbidText + ""));
        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            idMenu = extera.getInt("IdMenu");
            titleMenu = extera.getString("TitleMenu");
            setTitle(titleMenu + "");
            // Built before getApi runs, because the response handler captures the file path from
            // SdPath when it is created.
            SdPath = "MenuChild" + idMenu + ".dll";
            // Shows the progress indicator; ReadJson or one of the failure handlers stops it.
            new CustomProgress();
            getApi();

        }
    }

    /**
     * Sends the stored session cookie and the shop and device headers, then GETs
     * /fa/mobilemenu/{idMenu} on MySettings.domain. What is shown depends on the result and on
     * whether a cache file already exists. A cache hit while offline is drawn at once in onStart.
     * A success either fills or rereads the cache. A failure falls back to the cache if there is
     * one.
     */
    public void getApi() {

        AsyncHttpClient client = new AsyncHttpClient();

        // The cookie is added to the persistent store that is then given to the client, so the
        // request carries the session held in G.cookie.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain(MySettings.domain);
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("http://" + MySettings.domain + "/fa/mobilemenu/" + idMenu, new JsonHttpResponseHandler() {
            // Field of the handler, created once per request, so every callback below checks the
            // same cache path.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // Offline with a cache: the list is drawn from the file before any response
                // arrives.
                if (file.exists() && !G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // The cache write runs before the exists() check below, so that check sees the
                // file system after this write.
                G.createCacheFile(G.context, SdPath, response.toString());
                // No file at this point: the response is kept in ResponseJson and GetJson writes
                // it again off the UI thread, then draws it. If the file exists and the device is
                // online, the file is read back and drawn. If it exists but the device is offline,
                // nothing is drawn here, since onStart already drew the cache.
                if (!file.exists()) {
                    ResponseJson = response;
                    new GetJson().execute(response);

                } else if (file.exists() && G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Each failure variant stops the progress first, then draws the cache if one
                // exists; with no cache the list stays empty.
                CustomProgress.Stop();
                if (file.exists()) {
                    GetFromCard(SdPath);

                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                if (file.exists()) {
                    GetFromCard(SdPath);

                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                if (file.exists()) {
                    GetFromCard(SdPath);

                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Parses the whole file as a JSONArray. On a parse error the stack trace is printed and no
     * adapter is set.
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
     * Builds one ItemChildMenu per element whose Show flag is true, keeping the server's order.
     * Sort is stored but not used to reorder. An element missing any of the read keys, or with a
     * wrongly typed value, throws inside the try and only that element is skipped.
     */
    private void ReadJson(JSONArray response) {
        ArrayList<ItemChildMenu> itemChild = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                // Each element is read as a string and parsed again, so an element must be a JSON
                // object or its text.
                String StrItems = response.getString(i);//GET OBJECT OF JSONARRAY
                JSONObject items = new JSONObject(StrItems);
                String content = items.getString("Content");
                int Sort = items.getInt("Sort");
                int id = items.getInt("Id");
                int type = items.getInt("Type");
                boolean Show = items.getBoolean("Show");
                boolean HasChild = items.getBoolean("HasChild");
                String PicLink = items.getString("PicLink");
                String title = items.getString("Title");
                String Location = items.getString("Location");
                if (Show) {
                    ItemChildMenu task = new ItemChildMenu();
                    task.id = id;
                    task.content = content;
                    task.pic_link = PicLink;
                    task.title = title;
                    task.sort = Sort;
                    task.type = type;
                    task.show = Show;
                    task.hasChild = HasChild;
                    task.location = Location;
                    itemChild.add(task);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Setting the adapter replaces any list drawn earlier, so drawing from cache and then from
        // the network leaves only the latest data on screen.
        lstChildMenu.setAdapter(new ListAdapter(G.context, R.layout.item_list_menu, itemChild));
        CustomProgress.Stop();


    }

    /**
     * Array adapter over the visible entries. Each row shows a numbered title and sends a tap to a
     * target chosen by hasChild and type.
     */
    public class ListAdapter extends ArrayAdapter<ItemChildMenu> {

        ArrayList<ItemChildMenu> itemChild = new ArrayList<>();

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, ArrayList<ItemChildMenu> items) {
            super(context, resource, items);
            // Kept alongside the superclass copy because getView reads entries from this list.
            itemChild = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one, and inflates item_list_menu only
            // when none is given.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_list_menu, null);
            }

            final ItemChildMenu p = itemChild.get(position);
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            Typeface face = Typeface.createFromAsset(getAssets(), "font/IRAN Sans.ttf");
            txtTitle.setTypeface(face);
            ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressMenu);


            if (p != null) {
                // Numbering starts at 1: position 0 with title "News" shows "1-  News".
                txtTitle.setText((position + 1) + "-  " + p.title);

            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries with children open this same activity for the child menu id, which
                    // makes another request and uses another cache file.
                    if (p.hasChild) {
                        Intent intent = new Intent(G.context, ListMenuActivity.class);
                        intent.putExtra("IdMenu", p.id);
                        intent.putExtra("TitleMenu", p.title);
                        G.currentActivity.startActivity(intent);
                    } else {
                        // Leaf entries are dispatched on type. 0 opens WebViewMenuActivity with
                        // StateUrl false. 1 opens WebViewActivity with StateUrl true, and 2 opens
                        // it with StateUrl false. 3 opens an external browser and 4 loads a
                        // product category. Any other type only closes the drawer.
                        switch (p.type) {
                            case 0:
                                Intent intent = new Intent(G.context, WebViewMenuActivity.class);
                                intent.putExtra("TypeHtml", p.title);
                                intent.putExtra("Content", p.content);
                                intent.putExtra("StateUrl", false);
                                // NoAccess is true exactly when location is the string "-1".
                                intent.putExtra("NoAccess", p.location.equals("-1"));
                                intent.putExtra("NoAccess", p.location.equals("-1"));
                                G.currentActivity.startActivity(intent);
                                break;
                            case 1:
                                Intent intent2 = new Intent(G.context, WebViewActivity.class);
                                intent2.putExtra("TypeHtml", p.title);
                                intent2.putExtra("Content", p.content);
                                intent2.putExtra("StateUrl", true);
                                intent2.putExtra("NoAccess", p.location.equals("-1"));
                                G.currentActivity.startActivity(intent2);
                                break;
                            case 2:
                                Intent intent3 = new Intent(G.context, WebViewActivity.class);
                                intent3.putExtra("TypeHtml", p.title);
                                intent3.putExtra("Content", p.content);
                                intent3.putExtra("StateUrl", false);
                                intent3.putExtra("NoAccess", p.location.equals("-1"));
                                G.currentActivity.startActivity(intent3);
                                break;
                            case 3:
                                if (Patterns.WEB_URL.matcher(p.content).matches()) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(p.content.contains("://") ? p.content : "http://" + p.content));
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    G.currentActivity.startActivity(browserIntent);
                                } else {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://fallback-site.example"));
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    G.currentActivity.startActivity(browserIntent);
                                }
                                break;
                            case 4:
                                // Content must be a decimal integer here, because it is used as
                                // the category id; parseInt throws on anything else.
                                int Id = Integer.parseInt(p.content);
                                new CustomProgress(G.currentActivity);
                                new GetObjectCategory(Id, p.title);
                                break;
                        }
                    }
                    // After any tap the right-side navigation drawer is closed if it is open.
                    if (SetNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        SetNavigationDrawer.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                }
            });

            return v;
        }
    }

    /**
     * Writes ResponseJson to the cache file off the UI thread, then reads it back on the UI thread
     * through GetFromCard, so this path draws the list the same way as the others.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONArray... params) {
            // Uses the activity field, not params, so ResponseJson must be set before execute is
            // called.
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            GetFromCard(SdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

}
