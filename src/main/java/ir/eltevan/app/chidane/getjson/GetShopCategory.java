/*
 * Fetches the shop category list from the category API, caches the JSON array as shopcategory.dll
 * under G.DIR_FILE_JSON, and shows in MallListCategoryActivity's grid only the categories whose
 * CategoryId equals the constructor's id. Every successful response is written by GetJson off the
 * UI thread, then read back through GetFromCard and ReadJson. These fill G.item_shop_category and
 * bind a new filtered adapter. If the device is offline at start, the cache is shown at once.
 * Failures hide the activity's progress bar, and only while the device reports online do they
 * reload the cache and offer a retry snackbar.
 */
package ir.eltevan.app.chidane.getjson;

import android.os.AsyncTask;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import ir.eltevan.app.chidane.activity.MallListCategoryActivity;
import ir.eltevan.app.chidane.adapter.AdapterGridViewShopCategory;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemShopCategory;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class GetShopCategory {

    /**
     * This is the parent category to display. ReadJson compares each entry's CategoryId with it.
     */
    private int id;

    /**
     * Set in onSuccess before GetJson runs, because doInBackground writes this field rather than
     * its parameter.
     */
    JSONArray ResponseJson;

    private String SdPath = "shopcategory.dll";


    private String url;


    public GetShopCategory(int Id) {

        id=Id;
        // The URL is stored so the snackbar's retry can pass the same value to getApi. id is not
        // part of the request, so the full list is downloaded and filtered locally.
        url = "https://shop-portal.example/api/shopcategory";
        // ReadJson appends without clearing, so the list must be emptied before a load; the
        // constructor and the retry action both do this.
        G.item_shop_category.clear();



        getApi(url);

    }

    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {

        }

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
        protected void onProgressUpdate(Void... values) {

        }


    }

    public void getApi(String url) {

        // The saved login token is sent as the ASP.NET application cookie, secure and for path /,
        // through a persistent cookie store attached to this client.
        G.cookie = SharedPanel.Read("INFOLOGIN","pk","");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-portal.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        // Only the mall shop id header is added to this request.
        client.addHeader("shopid", Urls.SHOP_ID_MALL);
        client.get(url, new JsonHttpResponseHandler() {

            // Created once with the handler; exists() is checked each time it is called.
            File file = new File(G.DIR_FILE_JSON + SdPath);

            // When offline with a cache file, the cached categories are shown before the request
            // completes.
            @Override
            public void onStart() {
                // called before request is started

                if (file.exists() && !G.checkOnlineState()) {
                    // if there isnt internet then get from card

                    GetFromCard(SdPath);

                }


            }


            // Every success hands the response to GetJson, which rewrites the cache and then loads
            // it. The progress bar is hidden right away, before the background write finishes.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);


                ResponseJson=response;

                new GetJson().execute(response);

                MallListCategoryActivity.progressListCategory.setVisibility(View.GONE);

            }


            // While the device reports offline, this handler only hides the progress bar; any
            // cache shown by onStart stays on screen. While online, an existing cache is reloaded
            // and the retry snackbar appears.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                MallListCategoryActivity.progressListCategory.setVisibility(View.GONE);


                File file = new File(G.DIR_FILE_JSON+SdPath);
                if (file.exists() && G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }

                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }


                super.onFailure(statusCode, headers, responseString, throwable);
            }

            // Same handling as the text-body failure above, for a JSON array error body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {


                MallListCategoryActivity.progressListCategory.setVisibility(View.GONE);

                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists() && G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }


                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }


                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // Same handling again, for a JSON object error body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {


                MallListCategoryActivity.progressListCategory.setVisibility(View.GONE);

                File file = new File(G.DIR_FILE_JSON + SdPath);
                if (file.exists() && G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }
                if (G.checkOnlineState()) {

                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }


        });


    }

    /**
     * Parses the cache file as a JSON array and passes it to ReadJson. On JSONException the trace
     * is printed and the grid keeps its current adapter. CustomProgress is stopped in both cases.
     */
    private void GetFromCard(String FileName) {


        File file;
        try {

            file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);

            JSONArray jsonObject = new JSONArray(response);

            ReadJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        CustomProgress.Stop();


    }

    private void ReadJson(JSONArray response) {


        // The try encloses the loop, so a missing Name, Description, PicLink or PicLink2 ends
        // parsing at that entry. Earlier entries stay, and the filtering below still runs.
        try {

            for (int i = 0; i < response.length(); i++) {

                JSONObject firstObject = response.getJSONObject(i);

                String Name = firstObject.getString("Name");
                String Description = firstObject.getString("Description");
                String PicLink = firstObject.getString("PicLink");
                String PicLink2 = firstObject.getString("PicLink2");
                // A missing Color1 or Color2 defaults to ffffff or dddddd.
                String Color1 = firstObject.optString("Color1", "ffffff");
                String Color2 = firstObject.optString("Color2", "dddddd");

                int Id = firstObject.optInt("Id", 0);
                int CategoryId = firstObject.optInt("CategoryId", 0);
                boolean HasChild = firstObject.optBoolean("HasChild", false);


                // The text null and any value shorter than six characters are replaced. For
                // example, Color1 "fff" becomes aaaaaa, while a missing Color1 keeps its ffffff
                // default.
                if(Color1.equals("null") || Color1.length()< 6)
                {
                    Color1 = "aaaaaa";
                }

                if(Color2.equals("null") || Color2.length()< 6)
                {
                    Color2 = "dddddd";
                }


                ItemShopCategory item = new ItemShopCategory();
                item.name = Name;
                item.description = Description;
                item.id= Id;
                item.category_id= CategoryId;
                // Both picture paths are prefixed with Urls.IMAGE before being stored.
                item.pic_link1= Urls.IMAGE+PicLink;
                item.pic_link2=Urls.IMAGE+PicLink2;
                item.color1= Color1;
                item.color2= Color2;
                item.has_child=HasChild;
                G.item_shop_category.add(item);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //adapter

        ArrayList<ItemShopCategory> itemShopCategories=new ArrayList<>();

        // Filters the shared list into a fresh one for the grid. For example, with id 3 only
        // entries whose CategoryId is 3 reach the adapter, and the rest remain only in
        // G.item_shop_category. An entry with no CategoryId counts as 0, so it appears only when
        // id is 0.
        for (int i=0;i<G.item_shop_category.size();i++){


            ItemShopCategory item=G.item_shop_category.get(i);

            if(item.category_id==id){

                itemShopCategories.add(item);

            }



        }

        MallListCategoryActivity.grdMallListCategory.setAdapter(new AdapterGridViewShopCategory(itemShopCategories));


        // The dialog is stopped here and again in GetFromCard after ReadJson returns.
        CustomProgress.Stop();




    }

    /**
     * Stops any running CustomProgress and shows an indefinite snackbar with the connection error
     * text. Its refresh action opens a new CustomProgress, clears the list and repeats the request
     * with the stored url.
     */
    public void showSnackBar(View view) {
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

                                // The retry action clears the category list before reloading.
                                G.item_shop_category.clear();

                                getApi(url);

                            }
                        });
        snackbar.setTextDirection(4);

        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(1);
        // The left-to-right setting picks the last argument of SnackbarManager.show: 0 when true,
        // 1 otherwise.
        boolean Yes = SharedPanel.ReadLeftToRight();

        if (Yes) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);

        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);

        }
    }


}
