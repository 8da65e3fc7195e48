/*
 * Fetches the home-screen slides from the shop web service, caches the JSON array in a file, and
 * builds the slider from that file. The constructor sends the request at once. On success, a
 * background task writes the response to the cache, then reads it back. The entries go into
 * G.item_slider_home and each becomes a slide in HomeActivity's static slider, with a click
 * handler. When offline, or when the request fails while online, the cached file is shown instead.
 * Each slide's click is routed by its link type to a screen, a loader or the browser.
 */
package ir.eltevan.app.chidane.getjson;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import ir.eltevan.app.chidane.activity.AboutActivity;
import ir.eltevan.app.chidane.activity.BlogContentActivity;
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
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemSliderHome;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSliderHome {

    /**
     * Only used to open the browser for link type 3; the other link types start activities through
     * G.currentActivity.
     */
    Activity activity;
    /**
     * Holds the last successful response; GetJsonCategory writes this field to the cache, not the
     * array passed to execute.
     */
    public JSONArray ResponseJsonSlider;
    /**
     * Cache file name, joined to G.DIR_FILE_JSON wherever the file is opened.
     */
    private String sdPath;

    /**
     * The request starts from here, so creating the object is the only call needed; the slider
     * fills in later, on the response callbacks.
     */
    public GetSliderHome(Activity activity) {
        this.activity = activity;
        GetSlider();
    }

    //################################## متد دریافت اطلاعات از وب سرویس ################################
    private void GetSlider() {
        AsyncHttpClient clientSlider;
        clientSlider = new AsyncHttpClient();
        // Must be set before the handler below is created, because the handler's file field reads
        // sdPath when it is built.
        sdPath = "SliderHome" + ".dll";
        clientSlider.addHeader("shopid", Urls.SHOP_ID);
        clientSlider.addHeader("device", Urls.DEVICE_TYPE);
        // The slides come from a fixed URL with a literal null category, followed by the sort
        // suffix from Urls.ORDERBYSORT.
        clientSlider.get("https://shop-api.example/api/category/null/slides" + Urls.ORDERBYSORT, new JsonHttpResponseHandler() {


            // Evaluated once, when the handler object is built, so it always points at the slider
            // cache file.
            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {
                // Shows the cached slides before the response only when there is a cache and the
                // device is offline; when online the code waits for the response.
                if (file.exists()) {
                    if (!G.checkOnlineState())
                        getFromCard(sdPath);

                }
            }

            //################################ متد دریافت اطلاعات از وب سرویس با فرمت آرایه جیسون ########################
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Stored before the task starts because doInBackground serialises this field.
                ResponseJsonSlider = response;
                new GetJsonCategory().execute(response);
            }

            //################################# فراخوانی در صورت فراخوانی اطلاعات جیسون از وب سرویس با شکست مواجه شود #######
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Offline, onStart has already shown the cache.
                File file = new File(G.DIR_FILE_JSON + sdPath);
                // The online check stops a second render when offline, since each render appends
                // to the global list rather than replacing it.
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            //################################# فراخوانی در صورت فراخوانی اطلاعات جیسون از وب سرویس با شکست مواجه شود #######
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            //################################# فراخوانی در صورت فراخوانی اطلاعات جیسون از وب سرویس با شکست مواجه شود #######
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + sdPath);
                if (file.exists() && G.checkOnlineState()) {
                    getFromCard(sdPath);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    } // END GetSlider

    //####################################### متد دریافت اطلاعات جیسون درون حافظه فایل ########################
    private void getFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            // A parse failure is printed and swallowed, so a corrupt cache leaves the slider
            // without slides rather than crashing.
            String response = G.readFile(file);
            JSONArray jsonArray = new JSONArray(response);
            ReadJson(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    } //### END getFromCard

    //########################## Class Save Json ################
    private class GetJsonCategory extends AsyncTask<JSONArray, Void, String> {
        @Override
        protected String doInBackground(JSONArray... params) {
            // Runs off the main thread; the cache file is fully written before onPostExecute reads
            // it back.
            G.createCacheFile(G.context, sdPath, ResponseJsonSlider.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The slider is built from the file just written, not straight from the response, so
            // the screen and the cache always match.
            getFromCard(sdPath);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    //######################################  متد قرار دادن مقادیر در مدل داده ##########################
    private void ReadJson(JSONArray responseJsonSlider) {

        // Each element has its own try, so a slide missing Id, PicLink, Link or LinkType is
        // skipped and the rest still load.
        for (int i = 0; i < responseJsonSlider.length(); i++) {
            try {
                JSONObject items = responseJsonSlider.getJSONObject(i);

                int Id = items.getInt("Id");
                String PicLink = items.getString("PicLink");
                String Link = items.getString("Link");
                int LinkType = items.getInt("LinkType");
                // CategoryId is optional: a missing or JSON null value leaves it at 0.
                int CategoryId = 0;
                if (!items.isNull("CategoryId")) {
                    CategoryId = items.getInt("CategoryId");
                }

                ItemSliderHome itemSliderHome = new ItemSliderHome();
                itemSliderHome.id = Id;
                itemSliderHome.category_id = CategoryId;
                itemSliderHome.link = Link;
                itemSliderHome.link_type = LinkType;
                // The server sends a relative picture path; Urls.IMAGE is the prefix that makes it
                // loadable.
                itemSliderHome.pic_link = Urls.IMAGE + PicLink;

                // G.item_slider_home is not cleared here, so each call adds to whatever the list
                // already holds and SetSlider adds slides for all of it.
                G.item_slider_home.add(itemSliderHome);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        SetSlider();
    }

    //########################################## Method Set On Slider ##################################
    private void SetSlider() {

        // An empty list hides the whole slider container; the loop below then adds nothing.
        if (G.item_slider_home.size() <= 0)
            HomeActivity.lnrSliderMainActivity.setVisibility(View.GONE);

        for (int i = 0; i < G.item_slider_home.size(); i++) {

            // Captured as final so each click listener keeps its own item.
            final ItemSliderHome item = G.item_slider_home.get(i);

            DefaultSliderView sliderView = new DefaultSliderView(G.context);
            sliderView.image(item.pic_link).setOnSliderClickListener(
                    new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {

                            // Each link_type value picks at most one branch; a value with no
                            // branch, such as 12, makes the click do nothing.
                            if (item.link_type == 0) {
                                // For types 0, 1, 2, 4, 9 and 11 the link field is read as a
                                // decimal id; for example a link of "57" opens product 57.
                                int Id = Integer.parseInt(item.link);
                                Intent intent = new Intent(G.context, SingleProductActivity.class);
                                intent.putExtra("IdProduct", Id);
                                intent.putExtra("Type", 5);
                                intent.putExtra("Forbid", true);
                                G.currentActivity.startActivity(intent);
                            }

                            if (item.link_type == 1) {
                                int Id = Integer.parseInt(item.link);
                                // A progress view is shown before the category lookup starts,
                                // since GetObjectCategory works asynchronously.
                                new CustomProgress(G.currentActivity);
                                new GetObjectCategory(Id, "محصولات");
                            }

                            if (item.link_type == 2) {
                                int Id = Integer.parseInt(item.link);
                                Intent intent = new Intent(G.context, ListProductActivity.class);
                                intent.putExtra("IdParentProduct", Id);
                                intent.putExtra("IsList", true);
                                intent.putExtra("Title", "محصول");
                                intent.putExtra("Forbid", false);
                                G.currentActivity.startActivity(intent);
                            }

                            if (item.link_type == 3) {

                                // An external link is opened only if it is not the text "null" and
                                // is longer than three characters, so "null" or "abc" are ignored.
                                if (!item.link.equals("null") && item.link.length() > 3) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                                    // The new-task flag lets the browser open as its own task.
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(browserIntent);
                                }
                            }

                            if (item.link_type == 4) {
                                int Id = Integer.parseInt(item.link);
                                // The menu lookup is handed to GetSingleMenu with the parsed id;
                                // nothing is started here directly.
                                new GetSingleMenu(Id);
                            }


                            if (item.link_type == 5) {
                                Intent intent = new Intent(G.context, ShopGalleryGroupActivity.class);
                                intent.putExtra("Title", "گالری فروشگاه");
                                G.currentActivity.startActivity(intent);
                            }

                            if (item.link_type == 6) {
                                Intent intentNews = new Intent(G.context, NewsActivity.class);
                                G.currentActivity.startActivity(intentNews);
                            }

                            if (item.link_type == 7) {
                                Intent intentContact = new Intent(G.context, AboutActivity.class);
                                G.currentActivity.startActivity(intentContact);
                            }

                            if (item.link_type == 8) {
                                Intent intentPoll = new Intent(G.context, PollActivity.class);
                                G.currentActivity.startActivity(intentPoll);
                            }

                            if (item.link_type == 9) {
                                Intent intent = new Intent(G.context, BlogContentActivity.class);
                                intent.putExtra("Id", Integer.parseInt(item.link));
                                G.currentActivity.startActivity(intent);
                            }


                            if (item.link_type == 11) {
                                Intent intent = new Intent(G.context, BlogPostsActivity.class);
                                intent.putExtra("ParentId", Integer.parseInt(item.link));
                                intent.putExtra("Title", "");
                                G.currentActivity.startActivity(intent);
                            }


                            // With FAQ categories configured (numFaqc above 0) the category list
                            // opens; otherwise the flat FAQ list opens.
                            if (item.link_type == 10) {
                                if (MySettings.numFaqc > 0) {
                                    Intent intent = new Intent(G.context, FaqCategoryActivity.class);
                                    G.currentActivity.startActivity(intent);
                                } else {
                                    Intent intentPoll = new Intent(G.context, FaqActivity.class);
                                    G.currentActivity.startActivity(intentPoll);
                                }

                            }


                        }

                    });
            // Slides are added in list order, so the server's order sets the slider order.
            HomeActivity.sliderMainActivity.addSlider(sliderView);
        }

        HomeActivity.sliderMainActivity.setCustomIndicator(HomeActivity.indicatorMainActivity);
        // The indicator is attached but kept hidden, then shown 1.5 seconds later by the delayed
        // runnable below.
        HomeActivity.indicatorMainActivity.setVisibility(View.GONE);

        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.indicatorMainActivity.setVisibility(View.VISIBLE);
            }
        }, 1500);

    }


}
