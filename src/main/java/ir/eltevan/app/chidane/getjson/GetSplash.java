/*
 * Loads the shop's splash image from the getloading endpoint and keeps the JSON reply in a cache
 * file, Splash.dll under G.DIR_FILE_JSON. The constructor starts the request through getApi. When
 * a cached copy exists, onStart shows it at once and a fresh reply only refreshes the file for the
 * next launch. With no cache yet, the GetJson task writes the reply and then reads it back, so
 * every display goes through GetFromCard and ReadJson. Failed requests fall back to the cached
 * file when there is one, and ListAdapter is a separate menu-row adapter fed from
 * G.item_menu_part2.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemMenuPart2;
import ir.eltevan.app.chidane.service.ItemShopInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetSplash {
    /**
     * Latest reply from the server, set in onSuccess and read by GetJson when it writes the cache.
     */
    JSONObject ResponseJson;
    /**
     * Static, so each new GetSplash replaces the options that ReadJson passes to the image loader.
     */
    public static DisplayImageOptions options;
    /**
     * Appended directly to G.DIR_FILE_JSON, so the full path is that directory string followed by
     * Splash.dll.
     */
    private String SdPath = "Splash.dll";
    /**
     * One listener instance is shared by every GetSplash, so the fade-once bookkeeping covers the
     * whole process.
     */
    public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    public static ArrayList<ItemShopInfo> info = new ArrayList<>();

    public GetSplash() {
        // The request is started before the display options below are built, and ReadJson uses
        // those options once a callback reaches it.
        getApi();
        // Both branches build identical options: memory and disk caching, EXIF orientation
        // respected, and RGB_565 bitmaps, which take two bytes per pixel instead of four.
        if (MySettings.isMall) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }


    /**
     * ******************************* get Api *******************************
     */
    public void getApi() {
        final AsyncHttpClient client = new AsyncHttpClient();
        // These headers identify the shop and device type; they belong to this client only, which
        // is created fresh for each call.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("https://shop-api.example/customer/getloading", new JsonHttpResponseHandler() {
            // The File is made once, when the handler is created, but exists() is checked again in
            // each callback, so each check sees whatever was written in between.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // With a cached copy, the old splash is shown immediately, before the network
                // reply arrives, and the newer reply then only refreshes the file.
                if (file.exists()) {
                    // Must Read From Cache
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ResponseJson = response;
                // Only when no cache exists does the reply get displayed, through GetJson's
                // write-then-read; otherwise the screen keeps the cached image shown in onStart.
                if (!file.exists()) {
                    new GetJson().execute(response);
                }
                // Written on the calling thread on every success, so on a first run the file is
                // written here as well as by GetJson in the background.
                G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Stopping here covers the case with no cache file, where ReadJson, which also
                // stops the indicator, never runs.
                CustomProgress.Stop();
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
                CustomProgress.Stop();
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Every failure overload stops the progress indicator, whether or not a cached
                // copy exists.
                CustomProgress.Stop();
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }

            }
        });
    }

    /**
     * ******************************* Rade Json From Card *******************************
     */
    private void GetFromCard(String FileName) {


        // The whole file is read and parsed, then handed to ReadJson. A malformed file ends in the
        // catch, so nothing is displayed and the progress indicator is not stopped along this
        // path.
        try {

            File file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);
            JSONObject jsonObject = new JSONObject(response);
            ReadJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * ******************************* Read Json *******************************
     */

    private void ReadJson(JSONObject response) {

        try {

            // getString throws when pic is missing, which skips the display but still reaches the
            // Stop call after the catch.
            String pic = response.getString("pic");
            response.optString("color", "ffffff");

            // A JSON null comes back from getString as the text "null", so both an empty value and
            // null fall back to the bundled splash drawable. A value such as a.jpg is loaded from
            // Urls.IMAGE followed by a.jpg.
            if (pic.length() > 0 && !pic.equals("null")) {
                ImageLoader.getInstance().displayImage(Urls.IMAGE + pic, SplashScreenActivity.imgSplashScreen, options, animateFirstListener);

            } else {
                SplashScreenActivity.imgSplashScreen.setImageResource(R.drawable.splash_screen);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomProgress.Stop();
    }

    /**
     * Fades in each image the first time it is displayed
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized: every listener instance shares one list of URIs already shown,
         * and image-loader callbacks may arrive from any thread. Entries are never removed, so an
         * image fades in only on its first display in the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load passes a null bitmap and is not recorded, so a later successful load
            // of the same URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Rows are filled from G.item_menu_part2 by position, not from the items given to the
     * constructor, so that list needs at least as many entries as the adapter reports.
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

            // A recycled row is reused as it is. Only a new row is inflated, and with no parent it
            // takes no layout params from the list.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_menu, null);
            }

            final ItemMenuPart2 p = G.item_menu_part2.get(position);


            TextView txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);
            ImageView imgMenuItem = (ImageView) v.findViewById(R.id.imgMenuItem);
            ProgressBar progressMenu = (ProgressBar) v.findViewById(R.id.progressMenu);


            // A null entry leaves a recycled row showing its previous title.
            if (p != null) {
                txtTitleMenu.setText(p.title);
            }
            // A click opens WebViewMenuActivity with the item's title and content as extras,
            // started from G.currentActivity, and then closes the right-hand drawer if it is open.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(G.context, WebViewMenuActivity.class);
                    i.putExtra("TypeHtml", p.title);
                    i.putExtra("Content", p.content);
                    G.currentActivity.startActivity(i);
                    if (SetNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.RIGHT))
                        SetNavigationDrawer.drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            });
            return v;
        }

    }


    /**
     * ******************************* Asyc Get Json *******************************
     */

    private class GetJson extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... item) {
        }

        /**
         * The argument is ignored and the reply comes from ResponseJson, which onSuccess sets
         * before starting the task; the file write runs off the main thread.
         */
        @Override
        protected String doInBackground(JSONObject... json) {
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so reading the new file back and updating the
            // ImageView happen there.
            GetFromCard(SdPath);
        }
    }

}
