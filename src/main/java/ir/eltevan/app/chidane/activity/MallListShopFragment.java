/*
 * Lists the shops of the visible mall tab, with a per-group disk cache for offline use.
 * fragmentBecameVisible picks the tab's group, builds the request address and cache name, and
 * getListShop sends the request with a stored login cookie. A successful response is written to
 * the cache by GetJson in the background and read back through GetFromCard and ReadJson, which
 * refill arrayList and set a new adapter. Failures fall back to the cache file and offer a retry
 * snackbar. Tapping a row points the shared G directories at that shop and opens
 * SplashScreenActivity.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemListShops;
import ir.eltevan.app.chidane.service.ItemShopGroupTab;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class MallListShopFragment extends Fragment {


    /**
     * Backing list for AdapterListShopsMall; ReadJson clears and refills it on every load.
     */
    public ArrayList<ItemListShops> arrayList = new ArrayList<>();
    boolean isOnese = true;
    private ListView lstListShopFragment;
    private String url;
    private String SdPath;
    /**
     * Holds the last successful response, because GetJson writes this field to the cache rather
     * than its execute arguments.
     */
    JSONArray ResponseJson;

    private ProgressBar progressFragmentListShop;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the group at the same index of G.item_shop_group_tab as the visible ViewPager page, so
     * both must keep the same order. For group id 7, the cache file is "shopList7.dll" under
     * G.DIR_FILE_JSON. onCreateView must have run first, since the request callbacks touch the
     * list and progress views.
     */
    public void fragmentBecameVisible() {
        int position = MallMainActivity.viewpagerMainMall.getCurrentItem();
        ItemShopGroupTab item = G.item_shop_group_tab.get(position);
        url = "http://mallapp.example/api/ShopGroup/" + item.id + "/shops";
        SdPath = "shopList" + item.id + ".dll";
        getListShop(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mall_fragment_listshop, container, false);

        lstListShopFragment=(ListView)rootView.findViewById(R.id.lstListShopFragment);
        progressFragmentListShop=(ProgressBar)rootView.findViewById(R.id.progressFragmentListShop);
        progressFragmentListShop.setVisibility(View.VISIBLE);
        return rootView;
    }
    private void getListShop(String url) {
        // The saved login value is copied into G.cookie and sent as the
        // ".AspNet.ApplicationCookie" cookie on the root path, alongside the mall's shopid header.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("mallapp.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID_MALL);
        client.get(url, new JsonHttpResponseHandler() {
            File file=new File(G.DIR_FILE_JSON+SdPath);
            @Override
            public void onStart() {

                // When the cache file exists and checkOnlineState returns false, the cached list
                // is shown at once instead of waiting for the request to end.
                if (file.exists() && !G.checkOnlineState()) {
                    GetFromCard(SdPath);
                    progressFragmentListShop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // ResponseJson must be set before GetJson runs; the list shown then comes back
                // from the freshly written cache file, not straight from this response.
                ResponseJson=response;
                new GetJson().execute(response);
                progressFragmentListShop.setVisibility(View.GONE);
            }

            // All three failure overloads, one per kind of error body, do the same thing. They
            // show the cached list if the file exists, and show the retry snackbar unless
            // checkOnlineState is false while a cache file exists.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState() || !file.exists()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState() || !file.exists()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState() || !file.exists()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Compares canonical paths, requiring the target to start with the base plus a trailing
     * separator. With base "/b/.shopapp", shop id "12" gives "/b/.shopapp/12" and passes. "../x"
     * resolves to "/b/x" and fails, and "../.shopapp2" gives "/b/.shopapp2", which the added
     * separator rejects. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Parses the named file in G.DIR_FILE_JSON as a JSON array for ReadJson; on a parse error the
     * trace is printed and the current list and adapter stay as they were.
     */
    private void GetFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every item needs all eight keys; a missing one throws and ends the loop, leaving only the
     * shops parsed before it. ShopPic is appended to Urls.IMAGE to form the image address.
     */
    private void ReadJson(JSONArray response) {
        arrayList.clear();

        try {

            for(int i =0; i < response.length(); i++){

                JSONObject item = response.getJSONObject(i);

                String ShopName = item.getString("ShopName");
                String ManagerName = item.getString("ManagerName");
                String ManagerLastName = item.getString("ManagerLastName");
                String ShopId = item.getString("ShopId");
                String Address = item.getString("Address");
                String UpdateTime = item.getString("UpdateTime");
                String UpdateColor = item.getString("UpdateColor");
                String PicLink = item.getString("ShopPic");

                ItemListShops task = new ItemListShops();
                task.shop_name=ShopName;
                task.manager_name=ManagerName;
                task.manager_last_name=ManagerLastName;
                task.shop_id=ShopId;
                task.address=Address;
                task.update_time=UpdateTime;
                task.update_color=UpdateColor;
                task.pic_link=Urls.IMAGE+PicLink;

                arrayList.add(task);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each AdapterListShopsMall built here calls CustomProgress.Stop(); only the one passed to
        // setAdapter is displayed.
        new AdapterListShopsMall().notifyDataSetChanged();
        lstListShopFragment.setAdapter(new AdapterListShopsMall());
        new AdapterListShopsMall().notifyDataSetChanged();
    }
    /**
     * Hides the spinner and shows an indefinite right-to-left snackbar. Its refresh action clears
     * G.item_brands and repeats the request for the same url.
     */
    public  void showSnackBar(View view) {
        progressFragmentListShop.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        CustomProgress customProgress = new CustomProgress(G.currentActivity);
                        G.item_brands.clear();
                        getListShop(url);
                    }
                });
        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The third argument to SnackbarManager.show is chosen by the left-to-right setting stored
        // in SharedPanel.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }

    }
    /**
     * Binds arrayList rows to item_list_shops. Shop pictures load through Universal Image Loader
     * with memory and disk caching, rounded corners, and the logo shown while loading, for empty
     * addresses and on failure.
     */
    public class AdapterListShopsMall extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(G.context);
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

        public AdapterListShopsMall() {
            CustomProgress.Stop();

        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Only a freshly inflated row gets a new ViewHolder in its tag; recycled rows reuse
            // theirs, so text, image and click listener are reset on every call.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_list_shops, parent, false);
                holder = new ViewHolder();

                holder.txtShopName=(TextView)view.findViewById(R.id.txtShopName);
                holder.txtNameManagerShop=(TextView)view.findViewById(R.id.txtNameManagerShop);
                holder.imgShop=(ImageView)view.findViewById(R.id.imgShop);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final ItemListShops item = arrayList.get(position);
            holder.txtShopName.setText("" + item.shop_name);
            holder.txtNameManagerShop.setText(item.manager_name + " " + item.manager_last_name);
            ImageLoader.getInstance().displayImage(item.pic_link, holder.imgShop, options);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File shopsBase = new File(G.DIR_SDCARD + "/.shopapp/");
                    // A shop id resolving outside the shops folder, such as one containing "..",
                    // stops the click before any shared state changes.
                    if (!isInsideFolder(shopsBase, new File(shopsBase, "" + item.shop_id))) {
                        return;
                    }
                    // Points Urls.SHOP_ID and the shared G directories at the tapped shop, then
                    // creates the folders and opens SplashScreenActivity. For example, shop id 12
                    // gives a DIR_APP ending in "/.shopapp/12" and a DIR_FILE_JSON ending in
                    // "/.shopapp/12/.cache/dll/".
                    Urls.SHOP_ID="" + item.shop_id;
                    new G();
                    G.DIR_APP = G.DIR_SDCARD + "/.shopapp/"+Urls.SHOP_ID;
                    G.DIR_FILE_JSON = G.DIR_APP + "/.cache/dll/";
                    G.DIR_PIC = G.DIR_APP + "/.pic/";
                    G.DIR_APK = G.DIR_APP + "/apk/";

                    new File(G.DIR_APP).mkdirs();
                    new File(G.DIR_FILE_JSON).mkdirs();
                    new File(G.DIR_PIC).mkdirs();
                    new File(G.DIR_APK).mkdirs();
                    Intent intent = new Intent(G.context, SplashScreenActivity.class);
                    G.currentActivity.startActivity(intent);
                }
            });


            return view;
        }

        class ViewHolder {
            TextView txtShopName,txtNameManagerShop;
            ImageView imgShop;
        }
    }
    /**
     * Writes the stored response to the cache file off the UI thread, then reloads the list from
     * that file in onPostExecute, which runs on the UI thread.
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
}
