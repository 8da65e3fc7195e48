/*
 * Loads a product's picture gallery from the shop API and shows it in the single-product screen's
 * image slider. The constructor sets the cache file name and sends the request straight away, with
 * the saved login cookie and the shop and device headers. A successful response is written to the
 * cache file in the background and read back, so ReadJson always parses that file. A failed
 * request, or a cached file found while the device is offline, reads it directly. ReadJson refills
 * the shared G.item_gallery_product list, and SetSlider rebuilds the slider from that list and
 * reveals it.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.GalleryImageActivity;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemGalleryProduct;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetGalleryProduct {
    public JSONArray ResponseJsonSlider;
    int IdProduct;
    /**
     * Cache file name under G.DIR_FILE_JSON; for product 42 it is GalleryProduct42.dll.
     */
    String sdPath;

    public GetGalleryProduct(int IdProduct) {
        this.IdProduct = IdProduct;
        sdPath = "GalleryProduct" + IdProduct + ".dll";
        GetSlider();
    }

    private void GetSlider() {

        // Reloaded on every call, like the cookie setup below, so the request carries the current
        // stored login value, or an empty string when none is saved.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("storefront.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);


        client.get("https://storefront.example/api/product/" + IdProduct + "/gallery", new JsonHttpResponseHandler() {

            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {
                // Shows the cached gallery at once only when the file exists and the device is
                // offline; when online, the slider waits for the response.
                if (file.exists()) {
                    if (!G.checkOnlineState())
                        getFromCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Stored in a field because the background task writes this field, not its
                // parameter.
                ResponseJsonSlider = response;
                new GetJsonCategory().execute(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Each failure variant falls back to the cached gallery if it exists; without a
                // file, nothing here updates the slider or stops the progress dialog.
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
     * Writes the gallery response to disk off the UI thread, then reads it back on the UI thread
     * so ReadJson and SetSlider run there.
     */
    private class GetJsonCategory extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected String doInBackground(JSONArray... params) {
            G.createCacheFile(G.context, "GalleryProduct" + IdProduct + ".dll", ResponseJsonSlider.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            getFromCard("GalleryProduct" + IdProduct + ".dll");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Reads and parses the cached file; on a JSONException the stack trace is printed and the
     * slider is not rebuilt.
     */
    private void getFromCard(String FileName) {
        JSONArray jsonArrayList;
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            jsonArrayList = new JSONArray(response);
            ReadJson(jsonArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps only the product's own picture in G.item_gallery_product, then appends the gallery.
     * An element missing Id or Link is skipped.
     */
    private void ReadJson(JSONArray response) {
        // Clears everything after index 0. With 5 items, subList(1,5) is cleared, leaving 1. With
        // an empty list, subList(0,0) clears nothing and throws nothing.
        G.item_gallery_product.subList(Math.min(1, G.item_gallery_product.size()), G.item_gallery_product.size()).clear();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject items = response.getJSONObject(i);
                int Id = items.getInt("Id");
                String PicLink = items.getString("Link");


                ItemGalleryProduct itemGalleryProduct = new ItemGalleryProduct();

                itemGalleryProduct.id = Id;
                // The link is prefixed with Urls.IMAGE to form the full address; ColorId is
                // optional and defaults to 0 when absent.
                itemGalleryProduct.pic_link = Urls.IMAGE + PicLink;
                itemGalleryProduct.colorId = items.optLong("ColorId", 0);
                G.item_gallery_product.add(itemGalleryProduct);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        SetSlider();

    }

    private void SetSlider() {

        // The list can only be empty when it was empty before ReadJson and the response added
        // nothing, because the item at index 0 is kept.
        if (G.item_gallery_product.size() <= 0) {
            SingleProductActivity.lnrSliderSingleProductActivity.setVisibility(View.GONE);

        } else {

            // Shows the slider and hides the screen's progress bar after 1500 ms on G.HANDLER; the
            // loop below fills the slider in the meantime.
            G.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SingleProductActivity.lnrSliderSingleProductActivity.setVisibility(View.VISIBLE);
                    SingleProductActivity.progressBarSingleProduct.setVisibility(View.GONE);
                }
            }, 1500);
        }

        SingleProductActivity.sliderSingleProductActivity.setCustomIndicator(SingleProductActivity.indicatorSingleProductActivity);
        SingleProductActivity.sliderSingleProductActivity.setBackgroundColor(G.context.getResources().getColor(R.color.background_activity));

        // Old slides are removed first, so repeated calls do not duplicate slides; an example is
        // an offline cache read in onStart followed by a failure fallback.
        SingleProductActivity.sliderSingleProductActivity.removeAllSliders();
        for (int i = 0; i < G.item_gallery_product.size(); i++) {
            final ItemGalleryProduct gProduct = G.item_gallery_product.get(i);
            DefaultSliderView sliderView = new DefaultSliderView(G.context);
            // Kept when PicType.getType returns anything other than 0, 1 or 2.
            BaseSliderView.ScaleType scaleType = BaseSliderView.ScaleType.CenterCrop;

            switch (PicType.getType()) {
                case 0:
                    scaleType = BaseSliderView.ScaleType.Fit;
                    break;
                case 1:
                    scaleType = BaseSliderView.ScaleType.CenterCrop;
                    break;
                case 2:
                    scaleType = BaseSliderView.ScaleType.CenterInside;
                    break;
            }

            sliderView
                    .image(gProduct.pic_link)
                    .setScaleType(scaleType)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {

                            // The intent carries no extras, so the same gallery screen opens
                            // whichever slide is tapped.
                            Intent i = new Intent(G.context, GalleryImageActivity.class);
                            G.currentActivity.startActivity(i);

                        }
                    });

            SingleProductActivity.sliderSingleProductActivity.addSlider(sliderView);

        }

        // The progress dialog is stopped only after the slider has been rebuilt.
        CustomProgress.Stop();

    }

    /**
     * Opens a connection and decodes the image on the calling thread, so on Android it must run
     * off the main thread. It returns null on any IOException, and BitmapFactory also returns null
     * for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
