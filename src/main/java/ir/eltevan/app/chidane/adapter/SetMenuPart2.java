/*
 * Loads the root entries of a navigation-drawer menu from the server, caches the JSON array to a
 * file and fills G.item_menu_part2, the list behind SetNavigationDrawer.lstMenuPart2. The
 * constructor clears that list and starts the request in getApi. The response handler either hands
 * the array to the GetJson task, which writes the cache and then calls GetFromCard, or calls
 * GetFromCard directly. GetFromCard parses the file and passes it to ReadJson, which appends the
 * visible items and installs a new ListAdapter. ListAdapter turns each click into an activity
 * launch chosen by the item's child flags and numeric type, then closes the right-hand drawer.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import ir.eltevan.app.chidane.activity.AboutActivity;
import ir.eltevan.app.chidane.activity.BlogListActivity;
import ir.eltevan.app.chidane.activity.FaqActivity;
import ir.eltevan.app.chidane.activity.FaqCategoryActivity;
import ir.eltevan.app.chidane.activity.ListMenuActivity;
import ir.eltevan.app.chidane.activity.NewsActivity;
import ir.eltevan.app.chidane.activity.PollActivity;
import ir.eltevan.app.chidane.activity.ShopGalleryGroupActivity;
import ir.eltevan.app.chidane.activity.WebViewActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetObjectCategory;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemMenuPart2;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class SetMenuPart2 {
    /**
     * Cache file name: passed to G.createCacheFile when writing, and appended to G.DIR_FILE_JSON
     * when reading back.
     */
    private String SdPath = "MenuPart2.dll";
    private DisplayImageOptions options;
    /**
     * GetJson reads this field rather than its execute() argument, so it must be assigned before
     * the task is started.
     */
    JSONArray ResponseJson;

	/**
	 * ReadJson only appends, so clearing here is what keeps a new instance from adding to items
	 * left by an earlier load.
	 */
	public SetMenuPart2() {
        G.item_menu_part2.clear();
        getApi();
	}

    /**
     * Requests only root entries (ParentId eq null) sorted by Sort descending, so the drawer shows
     * them in the server's order. The value stored under INFOLOGIN/pk is copied into G.cookie and
     * sent as the .AspNet.ApplicationCookie cookie for MySettings.domain, path "/".
     */
    public void getApi() {
        G.cookie= SharedPanel.Read("INFOLOGIN","pk","");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain(MySettings.domain);
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        // These headers go on every request this client makes.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("http://" + MySettings.domain + "/fa/mobilemenu?$filter=ParentId%20eq%20null&$orderby=Sort%20desc", new JsonHttpResponseHandler() {

            // Created once per handler, so onStart and onSuccess test the same path.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // offline: show the cached menu
                if (file.exists() && !G.checkOnlineState())
                    GetFromCard(SdPath);
            }

            // The response is written to the cache before the branch, so the file.exists() test
            // sees the state after that write. If the file is absent, the array goes through
            // GetJson. If it exists and checkOnlineState() is true, the list is rebuilt from the
            // file. Otherwise this response adds nothing to the list.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                G.createCacheFile(G.context, SdPath, response.toString());
                if (!file.exists()) {
                    Log.d("", "allmenu: " + response);
                    ResponseJson = response;
                    new GetJson().execute(response);
                } else if (file.exists() && G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }
            }
        });
    }

    /**
     * Reads the whole cache file as text and parses it as one array; a parse failure is only
     * printed, and the list and adapter are left as they were.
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
     * Each element is handled in its own try, so an element missing any required key (Content,
     * Sort, Id, Type, Show, HasChild, Forbid, PicLink, Title, Location) is printed and skipped
     * while the rest continue. Example: of three elements, one with Show false and one lacking
     * Location, a single item is added. Items are appended in array order.
     */
    private void ReadJson(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {
            try {
                // getString on an object element returns its JSON text, which is then parsed again
                // as a JSONObject.
                String StrItems = response.getString(i);
                JSONObject items = new JSONObject(StrItems);
                String content = items.getString("Content");
                int Sort = items.getInt("Sort");
                int Id = items.getInt("Id");
                int type = items.getInt("Type");
                int ParentId=items.optInt("ParentId",0);
                boolean Show = items.getBoolean("Show");
                boolean HasChild = items.getBoolean("HasChild");
                boolean Forbid = items.getBoolean("Forbid");
                String PicLink = items.getString("PicLink");
                String title = items.getString("Title");
                String Location = items.getString("Location");
                if (Show) {
                    ItemMenuPart2 task = new ItemMenuPart2();
                    task.content = content;
                    task.pic_link = PicLink;
                    task.title = title;
                    task.sort = Sort;
                    task.type = type;
                    task.show = Show;
                    task.hasChild = HasChild;
                    task.location = Location;
                    task.id = Id;
                    task.forbid = Forbid;
                    G.item_menu_part2.add(task);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A fresh adapter is set after each parse, even if no element passed, so the view shows
        // the list as it now stands.
        SetNavigationDrawer.lstMenuPart2.setAdapter(new SetMenuPart2.ListAdapter(G.context, R.layout.item_menu, G.item_menu_part2));
    }

    /**
     * Writes ResponseJson to the cache off the UI thread, then onPostExecute, which runs on the UI
     * thread, reads it back through GetFromCard, where the adapter is set.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {
        @Override
        protected String doInBackground(JSONArray... params) {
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

    /**
     * ReadJson uses the constructor that takes the shared list. The other constructor starts the
     * adapter with no items.
     */
    public class ListAdapter extends ArrayAdapter<ItemMenuPart2> {
        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }


        public ListAdapter(Context context, int resource, List<ItemMenuPart2> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // Recycled rows keep their layout; only new rows are inflated.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_menu, null);
            }
            // The item is taken straight from G.item_menu_part2, the same list given to the
            // constructor, so positions match.
            final ItemMenuPart2 p = G.item_menu_part2.get(position);

            TextView txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);
            ImageView view = (ImageView) v.findViewById(R.id.imgMenuItem);
            ProgressBar progress = (ProgressBar) v.findViewById(R.id.progressMenu);
            if (p != null) {
                txtTitleMenu.setText(p.title);
            }
            // The listener is replaced on every bind, so a recycled row acts on the item it
            // currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items with children that are not forbidden open ListMenuActivity with their
                    // id and title. All other items are routed by type, and type 8 or any type
                    // with no case launches nothing.
                    if(p.hasChild && !p.forbid) {
                        Intent intent = new Intent(G.context, ListMenuActivity.class);
                        intent.putExtra("IdMenu", p.id);
                        intent.putExtra("TitleMenu", p.title);
                        G.currentActivity.startActivity(intent);
                    }else {
                        // Types 0 and 2 pass StateUrl false and type 1 passes true. Type 0 opens
                        // WebViewMenuActivity, while types 1 and 2 open WebViewActivity. In all
                        // three, NoAccess is true exactly when Location equals "-1".
                        switch (p.type) {
                            case 1:
                                Intent intent1 = new Intent(G.context, WebViewActivity.class);
                                intent1.putExtra("TypeHtml", p.title);
                                intent1.putExtra("Content", p.content);
                                intent1.putExtra("StateUrl", true);
                                intent1.putExtra("NoAccess", p.location.equals("-1"));
                                G.currentActivity.startActivity(intent1);
                                break;
                            case 0:
                                Intent intent0 = new Intent(G.context, WebViewMenuActivity.class);
                                intent0.putExtra("TypeHtml", p.title);
                                intent0.putExtra("Content", p.content);
                                intent0.putExtra("StateUrl", false);
                                intent0.putExtra("NoAccess", p.location.equals("-1"));
                                intent0.putExtra("NoAccess", p.location.equals("-1"));
                                G.currentActivity.startActivity(intent0);
                                break;
                            case 2:
                                Intent intent2 = new Intent(G.context, WebViewActivity.class);
                                intent2.putExtra("TypeHtml", p.title);
                                intent2.putExtra("Content", p.content);
                                intent2.putExtra("StateUrl", false);
                                intent2.putExtra("NoAccess", p.location.equals("-1"));
                                G.currentActivity.startActivity(intent2);
                                break;
                            case 3:
                                if (Patterns.WEB_URL.matcher(p.content).matches()) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(p.content.contains("://") ? p.content : "http://" + p.content));
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    G.currentActivity.startActivity(browserIntent);
                                } else {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(("http://fallback.example")));
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    G.currentActivity.startActivity(browserIntent);
                                }
                                break;
                            case 4:
                                // Content must be a decimal integer here. Otherwise parseInt
                                // throws NumberFormatException, which this listener does not
                                // catch.
                                int Id = Integer.parseInt(p.content);
                                CustomProgress customProgress = new CustomProgress(G.currentActivity);
                                GetObjectCategory gContentProduct = new GetObjectCategory(Id, p.title);
                                break;
                            case 5:
                                Intent intent = new Intent(G.context, ShopGalleryGroupActivity.class);
                                intent.putExtra("Title", "گالری فروشگاه");
                                G.currentActivity.startActivity(intent);
                                break;
                            case 6:
                                Intent intentNews = new Intent(G.context, NewsActivity.class);
                                G.currentActivity.startActivity(intentNews);
                                break;
                            case 7:
                                Intent intentContact = new Intent(G.context, AboutActivity.class);
                                G.currentActivity.startActivity(intentContact);
                                break;
                            case 9:
                                Intent intentPoll = new Intent(G.context, PollActivity.class);
                                G.currentActivity.startActivity(intentPoll);
                                break;
                            case 10:
                                Intent intentBlog = new Intent(G.context, BlogListActivity.class);
                                intentBlog.putExtra("ParentId", 0);
                                intentBlog.putExtra("Title", p.title);
                                G.currentActivity.startActivity(intentBlog);
                                break;
                            case 11:
                                // Opens the category screen when MySettings.numFaqc is positive,
                                // otherwise the plain FAQ screen.
                                if (MySettings.numFaqc > 0) {
                                    Intent intentFaq = new Intent(G.context, FaqCategoryActivity.class);
                                    G.currentActivity.startActivity(intentFaq);
                                } else {
                                    Intent intentFaq = new Intent(G.context, FaqActivity.class);
                                    G.currentActivity.startActivity(intentFaq);
                                }
                                break;
                        }
                    }
                    // Runs after every click, whether or not a branch launched an activity.
                    if (SetNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        SetNavigationDrawer.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                }
            });
            return v;
        }
    }

}
