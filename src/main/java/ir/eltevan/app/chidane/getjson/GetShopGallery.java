/*
 * Downloads the media gallery of one group from the groupgallery API and caches it per group under
 * G.DIR_FILE_JSON. ReadJson splits the entries into the shared gallery, image and video lists in
 * G. As in the other loaders, a successful response is written to the cache by GetJson off the UI
 * thread and read back through getFromCard and ReadJson. Offline starts and failures fall back to
 * an existing cache file. ReadJson then binds a new AdapterGridViewListGallery to
 * ShopGalleryActivity's grid and registers a layout listener that sizes square cells once the
 * grid's width is known. Failures show a snackbar whose action clears the gallery list and
 * requests again.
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

import ir.eltevan.app.chidane.activity.ShopGalleryActivity;
import ir.eltevan.app.chidane.adapter.AdapterGridViewListGallery;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemShopGallery;
import ir.eltevan.app.chidane.service.ItemShopImage;
import ir.eltevan.app.chidane.service.ItemShopVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetShopGallery  {


    private List<String> mImagesLeft = new ArrayList<String>();
    private List<String> mImagesRight = new ArrayList<String>();


    private String SdPath;

    /**
     * Set in onSuccess before GetJson runs, because doInBackground writes this field rather than
     * its parameter.
     */
    JSONArray ResponseJson;


    private int IdGroup;


    /**
     * These are pixel sizes read from dimension resources in ReadJson. The layout listener uses
     * them to compute columns.
     */
    private int mPhotoSize,   mPhotoSpacing;

    public GetShopGallery(int Id){


        // Each group gets its own cache file; for example, id 7 gives ShopGallery7.dll.
        SdPath="ShopGallery"+Id+".dll";
        IdGroup=Id;
        // The image and video lists start empty until the cache or a response fills them.
        G.item_shop_image.clear();
        G.item_shop_video.clear();

        getApi();


    }

    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... params) {

            G.createCacheFile(G.context,SdPath,ResponseJson.toString());


            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {


            // This runs on the UI thread, so the lists and the grid adapter are built there from
            // the file just written.
            getFromCard( SdPath);

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }


    }

    public void getApi() {

        G.cookie = SharedPanel.Read("INFOLOGIN","pk","");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-portal.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device",Urls.DEVICE_TYPE);
        // The group id goes into the URL path, and the shop id and device headers come from Urls
        // constants.
        client.get("https://shop-portal.example/api/groupgallery/"+IdGroup+"/gallery", new JsonHttpResponseHandler() {
            File file = new File( G.DIR_FILE_JSON+SdPath);
            @Override

            public void onStart() {
                // called before request is started


                if (file.exists() && !G.checkOnlineState()) {
                   /// if there isnt internet then get from card

                    getFromCard( SdPath);

                }


            }

            // Every success rewrites the cache through GetJson, which then reloads it. No view is
            // touched here directly.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                ResponseJson=response;
                new GetJson().execute(response);



            }


            // Each failure overload loads an existing cache file and then shows the retry
            // snackbar, whatever the online state.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                File file = new File(G.DIR_FILE_JSON+SdPath);
                if(file.exists()){
                    //if there isnt internet then get json from card
                    getFromCard(SdPath);
                }


                    showSnackBar(G.currentActivity.getWindow().getDecorView());

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                File file = new File(G.DIR_FILE_JSON+SdPath);
                if(file.exists()){
                    //if there isnt internet then get json from card
                    getFromCard(SdPath);
                }
                    showSnackBar(G.currentActivity.getWindow().getDecorView());

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                File file = new File(G.DIR_FILE_JSON+SdPath);
                if(file.exists()){
                    //if there isnt internet then get json from card
                    getFromCard(SdPath);
                }
                showSnackBar(G.currentActivity.getWindow().getDecorView());
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }




        });


    }

    /**
     * Parses the cache file as a JSON array for ReadJson. On JSONException the trace is printed
     * and the lists and grid are left unchanged.
     */
    private void getFromCard( String FileName) {


        File file;
        try {

            file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);
            JSONArray jsonObject = new JSONArray(response);
            ReadJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    private void ReadJson(JSONArray response) {

        // All three lists are cleared, so a second load, such as onStart followed by a failure
        // callback, replaces rather than appends.
        G.item_shop_video.clear();
        G.item_shop_image.clear();
        G.item_shop_gallery.clear();

        try {

            // The try encloses the loop, so a missing Link, Description or Thumbnail ends parsing
            // at that entry. Earlier entries stay, and the grid is still set up below.
            for (int i = 0; i < response.length(); i++) {

                JSONObject firstObject = response.getJSONObject(i);

                String Link = firstObject.getString("Link");
                String Description = firstObject.getString("Description");
                String Thumbnail = firstObject.getString("Thumbnail");
                int Id = firstObject.optInt("Id", 0);

                int Type = firstObject.optInt("Type", 0);
                firstObject.optInt("LangId", 0);




                // Every entry goes into G.item_shop_gallery. Type then decides whether it is also
                // added as an image (0) or a video (any other value). For example, Type 2 becomes
                // an ItemShopVideo carrying the thumbnail URL, which ItemShopImage is not given.
                ItemShopGallery itemShopGallery=new ItemShopGallery();
                itemShopGallery.link=Urls.IMAGE+Link;
                itemShopGallery.description=Description;
                itemShopGallery.id=Id;
                itemShopGallery.type=Type;
                itemShopGallery.thumbnail=Urls.IMAGE+Thumbnail;
                G.item_shop_gallery.add(itemShopGallery);

                if(Type==0){

                    ItemShopImage item = new ItemShopImage();
                    item.link =Urls.IMAGE+Link;
                    item.description = Description;
                    item.id=Id;
                    item.type=Type;

                    G.item_shop_image.add(item);


                }else{

                    ItemShopVideo item = new ItemShopVideo();
                    item.link =Urls.IMAGE+Link;
                    item.description = Description;
                    item.id=Id;
                    item.type=Type;
                    item.thumbnail=Urls.IMAGE+Thumbnail;

                    G.item_shop_video.add(item);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }





        // Re-read on every load, before the listener that divides the grid width by them is
        // registered.
        mPhotoSize = G.context.getResources().getDimensionPixelSize(R.dimen.photo_size_child);
        mPhotoSpacing = G.context.getResources().getDimensionPixelSize(R.dimen.photo_spacing_child);

        final AdapterGridViewListGallery imageAdapter = new AdapterGridViewListGallery();

        // A new adapter replaces the old one on each load, so its column count starts over for the
        // listener below.
        ShopGalleryActivity.gridViewShopGallery.setAdapter(imageAdapter);

        // This listener is used to get the final width of the GridView and then calculate the
        // number of columns and the width of each column. The column width is used to set the height
        // of each view so we get square photos.
        final ViewTreeObserver observer = ShopGalleryActivity.gridViewShopGallery.getViewTreeObserver();
        // A listener is added on every ReadJson call. Its body acts only while the adapter reports
        // zero columns, so an adapter that is already sized is left alone.
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (imageAdapter.getNumColumns() == 0) {
                            // The division is between ints, so Math.floor receives an already
                            // truncated value. For example, width 1080, size 200 and spacing 10
                            // give 1080 / 210 = 5 columns and a column width of 1080 / 5 - 10 =
                            // 206. That width is used as each item's height, giving square cells.
                            final int numColumns = (int) Math.floor(
                                    ShopGalleryActivity.gridViewShopGallery.getWidth() / (mPhotoSize + mPhotoSpacing));
                            // A grid not yet laid out (width 0), or narrower than one cell, gives
                            // 0 columns. Nothing is set then, so a later layout pass can try
                            // again.
                            if (numColumns > 0) {
                                final int columnWidth =
                                        (ShopGalleryActivity.gridViewShopGallery.getWidth() / numColumns) - mPhotoSpacing;
                                imageAdapter.setNumColumns(numColumns);
                                imageAdapter.setItemHeight(columnWidth);
                            }
                        }
                    }
                });




    }



    /**
     * Stops any running CustomProgress and shows an indefinite snackbar with the connection error
     * text and a refresh action.
     */
    public void showSnackBar(View view)
    {
        CustomProgress.Stop();
        Snackbar snackbar =
                Snackbar
                        .with(G.context)
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                        .actionLabel(G.context.getResources().getString(R.string.refresh))
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                new CustomProgress(G.currentActivity);


                                // Only the gallery list is cleared here. ReadJson clears the image
                                // and video lists itself when the new reply or the cache is read.
                                G.item_shop_gallery.clear();

                                getApi();

                            }
                        });
        snackbar.setTextDirection(4);



        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(1);
        // The left-to-right setting picks the last argument of SnackbarManager.show: 0 when true,
        // 1 otherwise.
        boolean Yes= SharedPanel.ReadLeftToRight();

        if(Yes){
            SnackbarManager.show(snackbar,G.currentActivity,0);

        }else{
            SnackbarManager.show(snackbar,G.currentActivity,1);

        }
    }
}
