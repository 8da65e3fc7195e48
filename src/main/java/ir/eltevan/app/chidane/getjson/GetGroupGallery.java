/*
 * Fetches a JSON array of gallery groups over HTTP, caches it in a file, and fills the shared
 * G.item_group_shop_gallery list and the activity's grid from that file. The constructor clears
 * the list and sends the request at once. On success, GetJson writes the array to the cache file
 * off the UI thread, then rereads and parses that file in onPostExecute, so the grid is always
 * built from the file rather than from the live response. On failure, or at start when the file
 * exists and G.checkOnlineState() is false, the cached file is parsed and a retry snackbar is
 * shown on failure.
 */
package ir.eltevan.app.chidane.getjson;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewTreeObserver;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.activity.ShopGalleryGroupActivity;
import ir.eltevan.app.chidane.adapter.AdapterGridViewGroupGallery;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemGroupShopGallery;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetGroupGallery {

    /**
     * Appended to G.DIR_FILE_JSON both when writing the cache and when reading it, so both steps
     * name the same file.
     */
    private String SdPath = "GroupGallery.dll";
    /**
     * Kept in a field because GetJson.doInBackground reads the array from here, not from its
     * params.
     */
    JSONArray ResponseJson;
    /**
     * Read from dimension resources in ReadJson and used later by the layout listener to size grid
     * columns.
     */
    private int mPhotoSize;
    private int mPhotoSpacing;

    public GetGroupGallery() {
        G.item_group_shop_gallery.clear();
        getApi();

    }

    /**
     * Each call builds a new client: the stored value from SharedPanel (empty by default) goes
     * into G.cookie and is attached as ".AspNet.ApplicationCookie" at the root path, and the
     * shopid and device headers are added.
     */
    public void getApi() {
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("storefront.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("http://storefront.example/api/groupgallery", new JsonHttpResponseHandler() {
            // Created once with the handler, so onStart checks the same path that getFromCard
            // reads.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {

                // With a cached file and G.checkOnlineState() false, cached data is shown at once;
                // the request still runs, so a later callback may parse again.
                if (file.exists() && G.checkOnlineState() == false)
                    getFromCard(SdPath);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                super.onSuccess(statusCode, headers, response);
                ResponseJson = response;
                // Writing the cache runs in the background; parsing waits for onPostExecute, which
                // runs after the file is written.
                new GetJson().execute(ResponseJson);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // All three onFailure overloads act the same; the library calls the one that
                // matches the error body's type. Cached data is shown if present, and the snackbar
                // is shown in every case.
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists())
                    getFromCard(SdPath);
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists())
                    getFromCard(SdPath);
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists())
                    getFromCard(SdPath);
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * A JSONException is printed and leaves the list and grid unchanged, so an unreadable cache
     * shows nothing new.
     */
    private void getFromCard(String FileName) {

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
     * Clearing first keeps repeated calls, such as onStart and then onPostExecute, from
     * duplicating entries. A missing Name, Description or PicLink throws out of the loop, so items
     * added before it remain, later ones are dropped, and the grid setup still runs. A missing Id
     * becomes 0.
     */
    private void ReadJson(JSONArray response) {
        G.item_group_shop_gallery.clear();
        CustomProgress.Stop();
        try {
            for (int i = 0; i < response.length(); i++) {

                JSONObject Json = response.getJSONObject(i);
                String Name = Json.getString("Name");
                String Description = Json.getString("Description");
                String PicLink = Json.getString("PicLink");
                int Id = Json.optInt("Id", 0);

                ItemGroupShopGallery item = new ItemGroupShopGallery();
                item.name = Name;
                item.description = Description;
                // The stored link is relative, so the Urls.IMAGE prefix is added to make a full
                // image address.
                item.pic_link = Urls.IMAGE + PicLink;
                item.description = Description;
                item.id = Id;

                G.item_group_shop_gallery.add(item);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPhotoSize = G.context.getResources().getDimensionPixelSize(R.dimen.photo_size);
        mPhotoSpacing = G.context.getResources().getDimensionPixelSize(R.dimen.photo_spacing);

        // A new adapter is made on each parse, and the listener below sizes columns only while
        // that adapter reports 0 columns.
        final AdapterGridViewGroupGallery imageAdapter = new AdapterGridViewGroupGallery();
        ShopGalleryGroupActivity.gridViewGroupGallery.setAdapter(imageAdapter);

        // The grid's width is known only after layout, so sizing waits for a global layout pass.
        ShopGalleryGroupActivity.gridViewGroupGallery.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (imageAdapter.getNumColumns() == 0) {
                            // Example: a width of 1080 with size 300 and spacing 10 gives 1080 /
                            // 310 = 3 by integer division, then a column width of 1080 / 3 - 10 =
                            // 350, which also becomes the item height. A width below one photo
                            // plus spacing gives 0 columns, and nothing is set until a later
                            // layout pass.
                            final int numColumns = (int) Math.floor(ShopGalleryGroupActivity.gridViewGroupGallery.getWidth() / (mPhotoSize + mPhotoSpacing));
                            if (numColumns > 0) {
                                final int columnWidth = (ShopGalleryGroupActivity.gridViewGroupGallery.getWidth() / numColumns) - mPhotoSpacing;
                                imageAdapter.setNumColumns(numColumns);
                                imageAdapter.setItemHeight(columnWidth);
                            }
                        }
                    }
                });
        CustomProgress.Stop();
    }

    /**
     * Stops the progress indicator and shows an indefinite right-to-left snackbar. Its retry
     * action opens a new CustomProgress, clears the list and calls getApi again.
     */
    public void showSnackBar(View view) {

        CustomProgress.Stop();

        Snackbar snackbar = Snackbar.with(G.context).
                duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE).
                text(G.context.getResources().getString(R.string.error_connecting_to_the_internet)).
                actionLabel(G.context.getResources().getString(R.string.refresh)).
                actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {

                        new CustomProgress(G.currentActivity);
                        G.item_group_shop_gallery.clear();
                        getApi();
                    }
                });

        snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);

        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));

        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // SharedPanel.ReadLeftToRight() selects whether 0 or 1 is passed as the third argument to
        // SnackbarManager.show.
        boolean b = SharedPanel.ReadLeftToRight();

        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }
    }

    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected String doInBackground(JSONArray... params) {
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            getFromCard(SdPath);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }
}
