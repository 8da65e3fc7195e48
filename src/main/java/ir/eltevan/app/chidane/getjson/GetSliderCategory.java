/*
 * Loads the image slides for one product category from the shop server and shows them in the
 * slider on the category screen. The constructor starts the request. The JSON reply is written to
 * a per-category cache file, and the slides are then built from that file through getFromSdCard,
 * readJson and SetSlider. When the device is offline and a cached file exists, the slides are
 * built from the cache as soon as the request starts. Each slide's click opens a screen or action
 * chosen by its link type. State is shared through G: the cookie, the slide list, the context and
 * the current activity.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.AboutActivity;
import ir.eltevan.app.chidane.activity.BlogContentActivity;
import ir.eltevan.app.chidane.activity.BlogPostsActivity;
import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.activity.FaqActivity;
import ir.eltevan.app.chidane.activity.FaqCategoryActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.activity.NewsActivity;
import ir.eltevan.app.chidane.activity.PollActivity;
import ir.eltevan.app.chidane.activity.ShopGalleryGroupActivity;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemSliderCategory;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSliderCategory {
    public int id;
    /**
     * Holds the downloaded array only when no cache file existed at success time, so the
     * background task can write it out.
     */
    public JSONArray ResponseJson;
    /**
     * Cache file name relative to G.DIR_FILE_JSON, built from the category id; for id 7 it is
     * "SliderCategory7.dll".
     */
    private String sdPath;

    /**
     * Starts the network request right away, so the static slider views on CategoryActivity must
     * already exist when this object is created.
     */
    public GetSliderCategory(int id) {

        this.id = id;
        sdPath = "SliderCategory" + id + ".dll";
        GetSlider();
    }

    private void GetSlider() {

        // The stored login value (empty if none) is also kept in the global G.cookie and sent as
        // the session cookie below.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // The cookie goes into the persistent store with a fixed domain and root path, so it is
        // attached to this request.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-server.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        // The URL is built from the category id and the Urls.ORDERBYSORT suffix, and the reply is
        // expected to be a JSON array, so only the JSONArray form of onSuccess is handled.
        client.get("https://shop-server.example/api/category/" + id + "/slides" + Urls.ORDERBYSORT, new JsonHttpResponseHandler() {
            // Created once per handler and checked at each callback, so exists() shows the file's
            // state at that moment, not when the request began.
            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {
                // Offline with a cache: the slides are filled from the file before the request
                // finishes. If no cache exists, nothing is shown until a response arrives.
                if (file.exists() && !G.checkOnlineState()) {
                    // offline
                    getFromSdCard(sdPath);
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // save cache
                G.createCacheFile(G.context, sdPath, response.toString());

                // With no file at this point, the array goes to a background task that writes it
                // and then reads it back. If the file exists and the device is online, the slides
                // are read straight from the cache just written. An existing file while offline
                // shows nothing here, since onStart already covered that case.
                if (!file.exists()) {
                    ResponseJson = response;
                    new getJsonAsync().execute(response);

                } else if (file.exists() && G.checkOnlineState()) {
                    // online

                    getFromSdCard(sdPath);
                }
            }

        });

    }

    /**
     * Reads the cache file as text, parses it as a JSON array and hands it to readJson. A parse
     * failure is only printed, so the slider is left unchanged.
     */
    private void getFromSdCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);
            String response = G.readFile(file);
            JSONArray jsonArray = new JSONArray(response);
            readJson(jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the global slide list from the array, then fills the slider.
     */
    private void readJson(JSONArray response) {
        // Cleared first, so a second load does not duplicate entries in the list.
        G.item_slider_category.clear();

        for (int i = 0; i < response.length(); i++) {
            // The try sits inside the loop, so an entry with a missing or mistyped field is
            // skipped and the remaining entries are still read.
            try {
                JSONObject items = response.getJSONObject(i);

                // read
                int Id = items.getInt("Id");
                String PicLink = items.getString("PicLink");
                String Link = items.getString("Link");
                int LinkType = items.getInt("LinkType");
                // CategoryId stays 0 when the key is absent or JSON null.
                int CategoryId = 0;
                if (!items.isNull("CategoryId")) {
                    CategoryId = items.getInt("CategoryId");
                }

                // insert json to G
                ItemSliderCategory itemCategory = new ItemSliderCategory();
                itemCategory.id = Id;
                itemCategory.category_id = CategoryId;
                itemCategory.link = Link;
                itemCategory.link_type = LinkType;
                // The stored picture path is relative and is prefixed with the image base URL.
                itemCategory.pic_link = Urls.IMAGE + PicLink;
                G.item_slider_category.add(itemCategory);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        SetSlider();
    }

    /**
     * Adds one slide per list entry to CategoryActivity's static slider. When the list is empty it
     * hides both the slider and its container.
     */
    private void SetSlider() {

        if (G.item_slider_category.size() <= 0) {
            CategoryActivity.sliderCategoryActivity.setVisibility(View.GONE);
        }
        // The indicator is attached even when the slider has just been hidden.
        CategoryActivity.sliderCategoryActivity.setCustomIndicator(CategoryActivity.indicatorCategoryActivity);

        if (G.item_slider_category.size() <= 0) {
            CategoryActivity.lnrSliderCategoryActivity.setVisibility(View.GONE);
        }

        for (int i = 0; i < G.item_slider_category.size(); i++) {
            final ItemSliderCategory item = G.item_slider_category.get(i);

            // Click Event
            DefaultSliderView sliderView = new DefaultSliderView(G.context);
            sliderView
                    .image(item.pic_link)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The link types are exclusive, so at most one branch runs. For types
                            // 0, 1, 2, 4, 9 and 11 the link must be a decimal integer, or parseInt
                            // throws NumberFormatException in the click handler.
                            if (item.link_type == 0) {
                                // link type product
                                int Id = Integer.parseInt(item.link);
                                Intent intent = new Intent(G.context, SingleProductActivity.class);
                                intent.putExtra("IdProduct", Id);
                                intent.putExtra("Type", 5);
                                intent.putExtra("Forbid", true);
                                G.currentActivity.startActivity(intent);
                            }
                            // Type 1 passes the parsed id and a fixed title to GetObjectCategory,
                            // which takes over opening the category.
                            if (item.link_type == 1) {
                                // link type Category
                                int Id = Integer.parseInt(item.link);
                                // Get Object Category
                                CustomProgress progress = new CustomProgress(G.currentActivity);
                                GetObjectCategory c = new GetObjectCategory(Id, "محصولات");
                            }
                            // Type 2 opens the product list under the parsed parent id, with a
                            // list flag and Forbid set to false.
                            if (item.link_type == 2) {
                                // link type product list
                                int Id = Integer.parseInt(item.link);
                                Intent intent = new Intent(G.context, ListProductActivity.class);
                                intent.putExtra("IdParentProduct", Id);
                                intent.putExtra("IsList", true);
                                intent.putExtra("Title", "محصول");
                                intent.putExtra("Forbid", false);
                                G.currentActivity.startActivity(intent);
                            }
                            // Type 3 opens the link in a browser unless it is empty or the text
                            // "null", which is how a JSON null read with getString arrives.
                            if (item.link_type == 3) {
                                // link type Url
                                if (!item.link.equals("null") & !item.link.equals("")) {

                                    // The new-task flag lets the view intent start from whichever
                                    // activity G.currentActivity holds.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    G.currentActivity.startActivity(browserIntent);
                                }
                            }
                            // Type 4 hands the parsed id to GetSingleMenu.
                            if (item.link_type == 4) {
                                // link type Menu
                                int Id = Integer.parseInt(item.link);
                                new GetSingleMenu(Id);
                            }
                            // Types 5 to 8 ignore the link and open a fixed screen.
                            if (item.link_type == 5) {
                                // link type Gallery
                                Intent intent = new Intent(G.context, ShopGalleryGroupActivity.class);
                                intent.putExtra("Title", "گالری فروشگاه");
                                G.currentActivity.startActivity(intent);
                            }
                            if (item.link_type == 6) {
                                // link type news
                                Intent intentNews = new Intent(G.context, NewsActivity.class);
                                G.currentActivity.startActivity(intentNews);
                            }
                            if (item.link_type == 7) {
                                // link type about us
                                Intent intentContact = new Intent(G.context, AboutActivity.class);
                                G.currentActivity.startActivity(intentContact);
                            }
                            if (item.link_type == 8) {
                                // link type poll
                                Intent intentPoll = new Intent(G.context, PollActivity.class);
                                G.currentActivity.startActivity(intentPoll);
                            }
                            // Type 9 passes the parsed id to the blog content screen.
                            if (item.link_type == 9) {
                                // link type blog content
                                Intent intent = new Intent(G.context, BlogContentActivity.class);
                                intent.putExtra("Id", Integer.parseInt(item.link));
                                G.currentActivity.startActivity(intent);
                            }
                            // Type 11 is tested before 10, which does not matter because the types
                            // are exclusive. It passes the id as ParentId with an empty title.
                            if (item.link_type == 11) {
                                // link type blog category
                                Intent intent = new Intent(G.context, BlogPostsActivity.class);
                                intent.putExtra("ParentId", Integer.parseInt(item.link));
                                intent.putExtra("Title", "");
                                G.currentActivity.startActivity(intent);
                            }
                            // Type 10 opens the FAQ category list when MySettings.numFaqc is
                            // positive, otherwise the flat FAQ screen.
                            if (item.link_type == 10) {
                                // link type faq category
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
            CategoryActivity.sliderCategoryActivity.addSlider(sliderView);
        }
    }

    /**
     * Writes the cache off the main thread, then rebuilds the slides on the UI thread once the
     * write is done.
     */
    private class getJsonAsync extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... params) {
            // Writes the ResponseJson field rather than the passed parameter; both are the same
            // array from onSuccess.
            G.createCacheFile(G.context, sdPath, ResponseJson.toString());
            return ("Executed");

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the write, so the slider views can be touched here.
            getFromSdCard(sdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
