/*
 * Loads the mall's splash screen from the getloading endpoint in the same cache-backed way as
 * GetSplash, but sends the mall shop id with no device header and also sets the splash layout's
 * background color. Here onStart reads the cache only when the file exists and
 * G.checkOnlineState() returns false. Every successful reply goes through GetJson, which writes
 * the file and then displays it from there. Failed requests fall back to the cached file when one
 * is present.
 */
package ir.eltevan.app.chidane.getjson;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ir.eltevan.app.chidane.activity.MallSplashScreenActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemShopInfo;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetSplashMall {
    JSONObject ResponseJson;
    public static DisplayImageOptions options;
    private String SdPath = "SplashMall.dll";
    /**
     * Listener instance taken from GetDetailsOrder and shared by every GetSplashMall.
     */
    public static ImageLoadingListener animateFirstListener = new GetDetailsOrder.AnimateFirstDisplayListener();
    public static ArrayList<ItemShopInfo> info = new ArrayList<>();

    public GetSplashMall() {
        getApi();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }


    /**
     * ******************************* get Api *******************************
     */
    public void getApi() {
        final AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("shopid", Urls.SHOP_ID_MALL);

        client.get("https://shop-api.example/customer/getloading", new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {
                // When online, nothing is shown from the cache at start; the fresh reply is
                // displayed through onSuccess instead.
                if (file.exists() && !G.checkOnlineState()) {
                    // Must Read From Cache
                    GetFromCard(SdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ResponseJson = response;
                // Unlike GetSplash, each success rewrites the cache and displays the new reply,
                // whether or not a file already existed.
                new GetJson().execute(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload and the next do not stop the progress indicator themselves; it is
                // cleared only if a cache file exists and ReadJson reaches its Stop call.
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists()) {
                    GetFromCard(SdPath);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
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


        // A malformed cache file is caught here, leaving the previous image and background as they
        // were.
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

            String pic = response.getString("pic");
            String color = response.optString("color", "ffffff");

            // This branch is taken when color is "null" or five characters or fewer. A longer
            // malformed value goes to parseColor, which throws IllegalArgumentException, and that
            // is not caught here.
            if (color.equals("null") || color.length() <= 5) {
                MallSplashScreenActivity.lnrMainSplash.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                // A six-digit value such as ff0000 becomes #ff0000, while an eight-digit value is
                // read by parseColor as alpha followed by red, green and blue.
                MallSplashScreenActivity.lnrMainSplash.setBackgroundColor(Color.parseColor("#" + color));
            }

            // A JSON null pic arrives as the text "null"; that value and an empty string both show
            // the bundled drawable.
            if (pic.equals("null") || pic.length() <= 0) {
                MallSplashScreenActivity.imgSplashScreenMall.setImageResource(R.drawable.splash_screen);

            } else {
                ImageLoader.getInstance().displayImage(Urls.IMAGE + pic, MallSplashScreenActivity.imgSplashScreenMall, options, animateFirstListener);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after a JSONException too, such as a missing pic, so the indicator stops either
        // way.
        CustomProgress.Stop();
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

        @Override
        protected String doInBackground(JSONObject... json) {
            // Writes ResponseJson off the main thread; onSuccess sets it just before starting this
            // task.
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Displays from the file just written, back on the main thread.
            GetFromCard(SdPath);
        }
    }

}
