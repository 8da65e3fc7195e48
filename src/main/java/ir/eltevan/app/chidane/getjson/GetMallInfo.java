/*
 * Fetches the mall's shop info and settings object, caches it as MallInfo.dll, and parses the
 * cached file into the SettingsMall statics, G.item_shopinfo, the static info list, stored
 * preferences and the app locale. Every getFromCard call also creates a GetSplashMall and
 * schedules MallMainActivity to open 1500 ms later, finishing the current activity. On failure the
 * cache is used only when the file exists and the device reports online; otherwise a snackbar
 * offers a retry that builds a new GetMallInfo. The file also holds a listener that fades in
 * images on first display and a menu adapter driven by G.item_menu_part2.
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
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.MallMainActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SettingsMall;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemMenuPart2;
import ir.eltevan.app.chidane.service.ItemShopInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetMallInfo {

    /**
     * A static listener, so the record of which images were already shown is shared by every use.
     */
    public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Each successful ReadJson appends one entry. Nothing here clears it, so repeated loads add
     * further entries.
     */
    public static ArrayList<ItemShopInfo> info = new ArrayList<>();
    /**
     * Shared Gregorian-to-Persian converter used for the last-update date.
     */
    private static HelperCalendar jCal = new HelperCalendar();

    JSONObject ResponseJson;

    /**
     * Cache file name relative to G.DIR_FILE_JSON, used by both GetJson and getFromCard.
     */
    private String SdPath = "MallInfo.dll";

    public GetMallInfo() {

        // Constructing the object starts the request, and the snackbar's retry relies on this.
        getApi();
    }

    public void getApi() {

        AsyncHttpClient client = new AsyncHttpClient();
        // Only the mall shop id header is sent; no login cookie is set for this request.
        client.addHeader("shopid", Urls.SHOP_ID_MALL);

        client.get("http://mallshop.example/customer/shopinfo", new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {

                // Offline with a cache: the cache loads at once, which also schedules navigation
                // to MallMainActivity. If the request then fails while still offline, the failure
                // handler shows the snackbar as well.
                if (file.exists() && !G.checkOnlineState()) {
                    getFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Must be assigned before execute, because doInBackground serializes this field.
                ResponseJson = response;
                new GetJson().execute(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // The cache is read only when it exists and the device reports online. Every other
                // case, including offline with a cache, shows the retry snackbar.
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(SdPath);
                } else {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                // Same decision for a JSON array error body.
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(SdPath);
                } else {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Same decision for a JSON object error body. Here it runs after the superclass
                // call.
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(SdPath);
                } else {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
            }
        });

    }

    private void getFromCard(String FileName) {

        // The splash loader is created and navigation is scheduled before the file is parsed. The
        // activity switch therefore still happens 1500 ms later if parsing throws.
        GetSplashMall getSplashMall = new GetSplashMall();

        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(G.context, MallMainActivity.class);
                G.currentActivity.startActivity(intent);
                G.currentActivity.finish();
            }
        }, 1500);

        try {

            File file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);
            // The cache must hold a single JSON object. A parse error is printed and ReadJson is
            // skipped.
            JSONObject jsonObject = new JSONObject(response);
            ReadJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ReadJson(JSONObject response) {

        try {
            // "logo", "setting" and the required setting fields use getX. If any is missing, the
            // rest of the block is skipped, but the locale and progress steps after the catch
            // still run.
            String Logo = response.getString("logo");
            String dom = response.optString("dom", "");
            String Longitude = response.optString("Longitude", "");
            String Latitude = response.optString("Latitude", "");
            String CellNumber = response.optString("CellNumber", "");
            JSONObject jsonObject = response.getJSONObject("setting");
            boolean LeftToRight = jsonObject.getBoolean("LeftToRight");
            boolean ShowCount = jsonObject.getBoolean("ShowCount");
            boolean ShowLastUpdate = jsonObject.getBoolean("ShowLastUpdate");
            boolean ShowDiscount = jsonObject.getBoolean("ShowDiscount");
            String UpdateTime = jsonObject.getString("UpdateTime");
            // UpdateColor falls back to "dddddd" and Contact falls back to "" when absent.
            String UpdateColor = jsonObject.optString("UpdateColor", "dddddd");
            String Contact = jsonObject.optString("Contact", "");

            int PicSizing = jsonObject.getInt("PicSizing");
            Double PostCost = jsonObject.getDouble("PostCost");
            Double TaxCost = jsonObject.getDouble("TaxCost");
            // optBoolean returns false when the key is missing, so ordering and prices are off by
            // default.
            boolean ShowPrice = jsonObject.optBoolean("ShowPrice");
            boolean EnableOrder = jsonObject.optBoolean("EnableOrder");

            ItemShopInfo task = new ItemShopInfo();
            task.logo = Logo;
            task.left_to_right = LeftToRight;
            task.show_count = ShowCount;
            task.pic_sizing = PicSizing;
            task.update_time = UpdateTime;
            task.show_last_update = ShowLastUpdate;
            task.show_discount = ShowDiscount;
            task.post_cost = PostCost;
            task.tax_cost = TaxCost;
            task.domin = dom;
            // Settings are copied both into the ItemShopInfo record and into the SettingsMall
            // statics that other screens read.
            SettingsMall.showPrice = ShowPrice;
            SettingsMall.postCost = PostCost;
            SettingsMall.taxCost = TaxCost;
            SettingsMall.isShowDiscount = ShowDiscount;
            SettingsMall.longitude = Longitude;
            SettingsMall.latitude = Latitude;
            SettingsMall.cell_number = CellNumber;
            task.show_price = ShowPrice;
            SettingsMall.domain = dom;
            SettingsMall.Contact = Contact;
            SettingsMall.enableOrder = EnableOrder;
            G.item_shopinfo.add(task);

            info.add(task);
            SharedPanel.WriteStatusCount(ShowCount);

            // The server's text direction overwrites the stored preference only while the default
            // language is in use. Otherwise the stored preference is left as it is.
            if (SharedPanel.readIsDefaultLanguage()) {
                SharedPanel.WriteLeftToRight(LeftToRight);
            } else {
                SharedPanel.ReadLeftToRight();
            }

            if (ShowLastUpdate) {
                String date = task.update_time;

                // Needs at least 10 characters: the year comes from positions 0–3, the month from
                // 5–6 and the day from 8–9. Positions 11–15 are taken as the time only when the
                // length is at least 16.
                if (date.length() > 9) {

                    String time = date.length() >= 16 ? date.substring(11, 16) : "";
                    int mYear = Integer.parseInt(date.substring(0, 4));
                    int mMonth = Integer.parseInt(date.substring(5, 7));
                    int mDay = Integer.parseInt(date.substring(8, 10));

                    jCal.GregorianToPersian(mYear, mMonth, mDay);
                    date = jCal.toString();
                }
            }

            // The picture sizing mode is both stored and applied to PicType.
            SharedPanel.WritePicSizing(PicSizing);
            PicType.setType(PicSizing);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Runs after the try, so the locale follows the stored direction preference even when
        // parsing failed: "en" for left-to-right, otherwise "fa".
        if (SharedPanel.ReadLeftToRight()) {
            G.setLocale("en");
        } else {
            G.setLocale("fa");
        }

        CustomProgress.Stop();
    }

    public void showSnackBar(View view) {

        // The locale is forced to "fa" before the message and action label are read from the
        // resources.
        G.setLocale("fa");
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar.with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        CustomProgress customProgress = new CustomProgress(G.currentActivity);

                        // The retry builds a new instance, whose constructor sends a fresh
                        // request. This instance is not reused.
                        new GetMallInfo();
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); // Force layout direction to RTL (only available on API 17+)

        // The last argument to SnackbarManager.show is 0 for left-to-right and 1 otherwise.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b == true) {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(
                    snackbar, G.currentActivity, 1);

        }

    }

    /**
     * Writes ResponseJson to the cache file in the background, then loads it through getFromCard
     * on the UI thread.
     */
    private class GetJson extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(JSONObject... params) {

            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            getFromCard(SdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Fades an image in only the first time its URI finishes loading. Later loads of the same URI
     * show it without animation.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and wrapped as a synchronized list, so the record lasts for the process and its
         * adds and lookups are synchronized. contains() scans the list one entry at a time.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

    public class ListAdapter extends ArrayAdapter<ItemMenuPart2> {

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            Object[] obj = {new ItemMenuPart2()};
            Arrays.sort(obj);
        }

        /**
         * Items are passed to the superclass, but getView reads G.item_menu_part2 instead, so that
         * list must match the adapter's positions.
         */
        public ListAdapter(Context context, int resource, List<ItemMenuPart2> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row is reused when given; otherwise R.layout.item_menu is inflated.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_menu, null);
            }

            final ItemMenuPart2 p = G.item_menu_part2.get(position);

            TextView txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);
            ImageView imgMenuItem = (ImageView) v.findViewById(R.id.imgMenuItem);
            ProgressBar progressMenu = (ProgressBar) v.findViewById(R.id.progressMenu);

            if (p != null) {
                txtTitleMenu.setText(p.title);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap opens WebViewMenuActivity with the title as "TypeHtml" and the item's
                    // content, then closes the right-side drawer if it is open.
                    Intent intent = new Intent(G.context, WebViewMenuActivity.class);

                    intent.putExtra("TypeHtml", p.title);
                    intent.putExtra("Content", p.content);
                    G.currentActivity.startActivity(intent);

                    if (SetNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        SetNavigationDrawer.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                }
            });
            return v;

        }

    }

}
