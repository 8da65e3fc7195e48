/*
 * Fetches the home-screen ads from the server, keeps a JSON copy on local storage and renders
 * whatever that copy holds into HomeActivity's ad list. The constructor starts the request at
 * once. When the device is offline, or when any request fails, the cached file is shown instead if
 * it exists. On success the response is written to the cache, stored in mresponse and handed to
 * the getJson task, which writes it again off the main thread and then reloads it from the file,
 * so ReadJson always builds the list from the cached file. ListAdapter draws each ad image and
 * turns a tap into a navigation chosen by the ad's link type.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.eltevan.app.chidane.activity.AboutActivity;
import ir.eltevan.app.chidane.activity.BlogPostsActivity;
import ir.eltevan.app.chidane.activity.FaqActivity;
import ir.eltevan.app.chidane.activity.FaqCategoryActivity;
import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.activity.NewsActivity;
import ir.eltevan.app.chidane.activity.PollActivity;
import ir.eltevan.app.chidane.activity.ShopGalleryGroupActivity;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.GifAnimationDrawable;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetAds {

    /**
     * Last successful response; the background task reads it to rewrite the cache.
     */
    public JSONArray mresponse;
    /**
     * File name of the cache, relative to G.DIR_FILE_JSON.
     */
    private String sdPath;

    public GetAds() {
        sdPath = "Ads.dll";
        getShortCat();
    }

    private void getShortCat() {
        // The saved login value is read into G.cookie, defaulting to an empty string, and sent as
        // the .AspNet.ApplicationCookie cookie on the secure root path of the API host.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("api-host.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);

        // Shop and device identifiers go with every request made by this client.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.get("https://api-host.example/api/ads", new JsonHttpResponseHandler() {
            // This file object is built when the handler is created, so onStart checks the cache
            // file that existed before the request.
            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart()  {
                // When offline, show the cached ads right away
                if (file.exists() && !G.checkOnlineState()) {
                    // Offline with a cache, the cached ads are shown immediately; the request
                    // still proceeds and its failure handlers may load the same file again.
                    getFromCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                G.createCacheFile(G.context, sdPath, response.toString());
                mresponse = response;
                // Rendering waits for the task's onPostExecute, which reads the freshly written
                // file back.
                new GetAds.getJson().execute(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Each failure variant falls back to the cached copy when one exists; without a
                // cache the ad area is left untouched.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists()) {
                    getFromCard(sdPath);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Reads the named file under G.DIR_FILE_JSON, parses it as a JSON array and renders it; text
     * that is not a valid array is logged and nothing changes on screen.
     */
    private void getFromCard(String FileName) {
        JSONArray jsonObject;
        try {

            File fileCategory = new File(G.DIR_FILE_JSON + FileName);
            String fe = G.readFile(fileCategory);
            jsonObject = new JSONArray(fe);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ReadJson(final JSONArray response) {
        // G.item_ads is rebuilt from scratch on each call, so loading the cache twice does not
        // duplicate ads.
        G.item_ads.clear();
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject items = response.getJSONObject(i);
                // Id, PicLink and Link are required: if any is missing, the exception skips only
                // this entry and the loop goes on. LinkType defaults to 0 and Title to an empty
                // string.
                int Id = items.getInt("Id");
                String PicLink = items.getString("PicLink");
                String Link = items.getString("Link");
                int LinkType = items.optInt("LinkType", 0);

                ItemAds itemAds = new ItemAds();
                itemAds.id = Id;
                itemAds.link_type = LinkType;
                itemAds.link = Link;
                itemAds.title = items.optString("Title");
                // Example: PicLink "a.gif" becomes Urls.IMAGE followed by "a.gif"; with Link "12"
                // and no LinkType, a tap opens product 12.
                itemAds.pic_link = Urls.IMAGE + PicLink;
                G.item_ads.add(itemAds);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no usable entry the whole ad block is hidden. Otherwise it is shown, the adapter is
        // set, HomeActivity's height helpers are run on the list, and the result is logged.
        if (G.item_ads.size() <= 0) {
            HomeActivity.lnrAds.setVisibility(View.GONE);
        } else {
            HomeActivity.lnrAds.setVisibility(View.VISIBLE);

            HomeActivity.lstAds.setAdapter(new ListAdapter(G.item_ads));
            HomeActivity.getTotalHeightofListView(HomeActivity.lstAds);
            Log.i("LOG", "getListViewHeight :" + HomeActivity.getListViewHeight(HomeActivity.lstAds));
        }
    }

    /**
     * Writes mresponse to the cache in the background, then reloads and renders the file on the
     * main thread; the array passed to execute is not read, as mresponse is used instead.
     */
    private class getJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected String doInBackground(JSONArray... params) {
            G.createCacheFile(G.context, sdPath, mresponse.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            getFromCard(sdPath);
        }
    }

    public class ListAdapter extends BaseAdapter {

        /**
         * The adapter keeps its own list of the items, so clearing G.item_ads later does not empty
         * an adapter already attached.
         */
        private ArrayList<ItemAds> mDisplayedValues = new ArrayList<ItemAds>();

        public ListAdapter(ArrayList<ItemAds> item) {
            this.mDisplayedValues.addAll(item);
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View rowView = convertView;
            // Rows are inflated once and reused, and the ViewHolder stored in the tag caches the
            // image view lookup.
            if (rowView == null) {

                rowView = LayoutInflater.from(G.context).inflate(R.layout.item_ads, null);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);

            }

            holder = (ViewHolder) rowView.getTag();
            ImageView imgAds = holder.getImageView();

            final ItemAds

                    item = mDisplayedValues.get(position);

            // The ImageLoader disk cache is checked for an already downloaded copy of the image.
            File file = ImageLoader.getInstance().getDiscCache().get(item.pic_link);
            // The extension is the text from the last dot, e.g. ".gif" for "x/a.gif".
            String extension = item.pic_link.substring(item.pic_link.lastIndexOf("."));
            // Cached GIFs are played as an animation instead of a static image
            if (file != null && file.exists() && extension.contains("gif")) {
                // The loader is started and its task is then cancelled for this view, so the GIF
                // drawable set below is not replaced when a download finishes.
                ImageLoader.getInstance().displayImage(item.pic_link, imgAds);
                ImageLoader.getInstance().cancelDisplayTask(imgAds);

                try {
                    // The cached file is decoded into an animated drawable and started; if
                    // decoding fails, the view keeps whatever it already showed.
                    GifAnimationDrawable little = new GifAnimationDrawable(file);
                    little.start();
                    imgAds.setImageDrawable(little);
                    ((GifAnimationDrawable) imgAds.getDrawable()).setVisible(true, true);
                } catch (IOException ex) {

                }
            } else {
                // Images that are not GIFs, or not yet cached, load normally with the shared
                // G.options.
                ImageLoader.getInstance().displayImage(item.pic_link, imgAds, G.options);
            }

            // A new listener is set on each bind, so a reused row always acts on the item now
            // shown in it.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Link types 0, 1, 2 and 4 need a numeric Link, since Integer.parseInt throws
                    // on anything else. Types outside 0 to 10 make a tap do nothing.
                    if (item.link_type == 0) {
                        int Id = Integer.parseInt(item.link);

                        Intent intent = new Intent(G.context, SingleProductActivity.class);
                        intent.putExtra("IdProduct", Id);
                        intent.putExtra("Type", 5);
                        intent.putExtra("Forbid", true);
                        G.currentActivity.startActivity(intent);

                    }

                    if (item.link_type == 1) {
                        int Id = Integer.parseInt(item.link);

                        // GetObjectCategory receives the parsed id and the ad's title.
                        CustomProgress cp = new CustomProgress(G.currentActivity);
                        GetObjectCategory getObjectCategory = new GetObjectCategory(Id, item.title);
                    }

                    if (item.link_type == 2) {
                        int Id = Integer.parseInt(item.link);
                        Intent intent = new Intent(G.context, ListProductActivity.class);
                        intent.putExtra("IdParentProduct", Id);
                        intent.putExtra("IsList", true);
                        intent.putExtra("Title", item.title);
                        G.currentActivity.startActivity(intent);
                    }

                    if (item.link_type == 3) {
                        // Only a Link that is neither empty nor the text "null" is opened, and
                        // FLAG_ACTIVITY_NEW_TASK starts the viewer as its own task.
                        if (!item.link.equals("null") & !item.link.equals("")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            G.currentActivity.startActivity(browserIntent);
                        }
                    }

                    if (item.link_type == 4) {
                        int Id = Integer.parseInt(item.link);
                        // GetSingleMenu is constructed with the id, and the instance itself is not
                        // kept.
                        new GetSingleMenu(Id);
                    }

                    if (item.link_type == 5) {
                        Intent ListP = new Intent(G.context, ShopGalleryGroupActivity.class);
                        ListP.putExtra("Title", "گالری فروشگاه");
                        G.currentActivity.startActivity(ListP);
                    }

                    if (item.link_type == 6) {
                        Intent intent = new Intent(G.context, NewsActivity.class);

                        G.currentActivity.startActivity(intent);
                    }

                    if (item.link_type == 7) {
                        Intent intent = new Intent(G.context, AboutActivity.class);

                        G.currentActivity.startActivity(intent);
                    }

                    if (item.link_type == 8) {
                        Intent intent = new Intent(G.context, PollActivity.class);
                        G.currentActivity.startActivity(intent);
                    }

                    if (item.link_type == 9) {
                        Intent intent = new Intent(G.context, BlogPostsActivity.class);
                        intent.putExtra("ParentId", 0);
                        intent.putExtra("Title", G.context.getResources().getString(R.string.articles));

                        G.currentActivity.startActivity(intent);
                    }

                    if (item.link_type == 10) {
                        // MySettings.numFaqc decides the FAQ screen: above zero opens the category
                        // list, otherwise the flat question list, both at root ParentId 0.
                        if (MySettings.numFaqc > 0) {
                            Intent faqCategoryActivityActivityIntent = new Intent(G.context, FaqCategoryActivity.class);
                            faqCategoryActivityActivityIntent.putExtra("ParentId", 0);
                            faqCategoryActivityActivityIntent.putExtra("Title", G.context.getResources().getString(R.string.faq));
                            G.currentActivity.startActivity(faqCategoryActivityActivityIntent);
                        } else {
                            Intent faqActivityIntent = new Intent(G.context, FaqActivity.class);
                            faqActivityIntent.putExtra("ParentId", 0);
                            faqActivityIntent.putExtra("Title", G.context.getResources().getString(R.string.faq));
                            G.currentActivity.startActivity(faqActivityIntent);
                        }
                    }
                }
            });

            return rowView;
        }

        class ViewHolder {

            View rowView;
            ImageView imgAds = null;

            public ViewHolder(View rowView) {
                this.rowView = rowView;
            }

            public ImageView getImageView() {
                // The image view is looked up on first use and reused afterwards.
                if (imgAds == null) {
                    imgAds = (ImageView) rowView.findViewById(R.id.imgAds);
                }
                return imgAds;
            }

        }
    }
}
