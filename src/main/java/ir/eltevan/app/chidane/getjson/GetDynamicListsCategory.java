/*
 * Fetches the dynamic product lists for one category group from the shop API, caches the JSON
 * array in a file, and shows the first two entries on the category screen. The constructor builds
 * the URL and cache file name from the group and starts the request at once. A successful response
 * is written to the cache, and then either handed to a background task or the existing cache file
 * is parsed again. Parsing appends items to the shared list G.item_dynamic_lists_category and
 * binds entries 0 and 1 to the screen, each with an optional countdown and a button that opens the
 * full list. When offline with a cache file present, onStart renders from the cache before any
 * response arrives.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.GetMsRemaining;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemDynamicListsCategory;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicListsCategory {

    /**
     * Group 0 maps to the literal path segment "null" in Url; any other value is inserted as is.
     */
    public int Group;
    public String Url;
    /**
     * Holds the fresh response so getJsonAsync can write it; that task ignores its own parameters
     * and reads this field.
     */
    public JSONArray responseJson;
    private String sdPath;

    public GetDynamicListsCategory(int Group) {
        this.Group = Group;
        if (Group == 0)
            Url = "http://shop-api.example/api/category/null/groupproducts";
        else
            Url = "http://shop-api.example/api/category/" + Group + "/groupproducts";

        // Each group has its own cache file; for example, group 5 gives
        // "DynamicListsCategory5.dll" and ".../category/5/groupproducts".
        sdPath = "DynamicListsCategory" + Group + ".dll";

        // Creating an instance is enough to start the network call and the later UI updates.
        getApi();
    }

    private void getApi() {

        // The stored session value defaults to an empty string; an empty value later decides
        // whether the login prompt appears on a forbid header.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // The stored value goes out as the ASP.NET application cookie; its domain and path must
        // match the API host for the store to send it with the request.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop-api.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        // These headers identify the shop and device type on every request made by this client.
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);


        client.get(Url, new JsonHttpResponseHandler() {

            // Built together with the handler, this points at the same cache path that
            // getFromSdCard reads.
            File file = new File(G.DIR_FILE_JSON + sdPath);

            @Override
            public void onStart() {
                // When offline and a cache exists, cached lists are shown immediately instead of
                // waiting for the request.
                if (file.exists() && !G.checkOnlineState()) {
                    getFromSdCard(sdPath);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // Wraps the current activity's decor view, so the current activity must have the
                // category screen's views.
                CategoryActivity.Ui ui = new CategoryActivity.Ui(G.currentActivity.getWindow().getDecorView());

                for (int i = 0; i < headers.length; i++) {
                    Header h = headers[i];
                    // Any header named "forbid" replaces the title with the forbid text; the loop
                    // does not stop there, and rendering below still runs.
                    if (h.getName().equals("forbid")) {
                        ui.txtTitleListCategory.setVisibility(View.GONE);
                        ui.txtEmptyListCategory.setVisibility(View.VISIBLE);
                        ui.txtEmptyListCategory.setText(MySettings.ForbidText + "");
                        if (G.cookie.length() <= 0)
                            CategoryActivity.lnrLoginNotAccess.setVisibility(View.VISIBLE);
                    }
                }

                // The cache write happens before the existence check below, so which branch runs
                // depends on whether this write produced the file.
                G.createCacheFile(G.context, sdPath, response.toString());

                if (file.exists() == false) {

                    responseJson = response;

                    new getJsonAsync().execute(response);

                } else {

                    // When offline this branch does nothing; onStart already parsed the cache in
                    // that case if the file existed then, which avoids adding the same items to
                    // the shared list twice.
                    if (file.exists() && G.checkOnlineState()) {
                        getFromSdCard(sdPath);
                    }
                }
            }

            // Each failure handler only delegates to the library; nothing is shown unless onStart
            // already rendered the cache.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Writes the cache off the main thread, then parses it back in onPostExecute, which runs on
     * the UI thread where the views are updated; the "Executed" result is not used.
     */
    private class getJsonAsync extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected String doInBackground(JSONArray... j) {
            G.createCacheFile(G.context, sdPath, responseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            getFromSdCard(sdPath);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Malformed JSON is only printed and nothing is rendered.
     */
    private void getFromSdCard(String FileName) {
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
     * Each element needs Id, Name and Expire; if one is missing, getInt or getString throws, and
     * only that element is skipped.
     */
    private void ReadJson(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject items = response.getJSONObject(i);
                final int Id = items.getInt("Id");
                final String Name = items.getString("Name");
                // A JSON null Expire comes back from getString as the text "null", which is what
                // the checks below compare against.
                final String Expire = items.getString("Expire");
                int CategoryId = 0;
                // isNull is also true for a missing key, so CategoryId stays 0 in both cases.
                if (items.isNull("CategoryId") == false)
                    CategoryId = items.getInt("CategoryId");

                final ItemDynamicListsCategory dynamicListsHome = new ItemDynamicListsCategory();
                dynamicListsHome.id = Id;
                dynamicListsHome.category_id = CategoryId;
                dynamicListsHome.name = Name;
                dynamicListsHome.expire = Expire;

                // The shared list is not cleared here, so slots 0 and 1 below show the first items
                // ever appended, possibly from earlier calls.
                G.item_dynamic_lists_category.add(dynamicListsHome);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final CategoryActivity.Ui ui = new CategoryActivity.Ui(G.currentActivity.getWindow().getDecorView());

        if (G.item_dynamic_lists_category.size() > 0) {

            final ItemDynamicListsCategory dynamicListsHome1 = G.item_dynamic_lists_category.get(0);

            String dateexpire1 = "";

            // "null" means the list has no expiry, so the full-list button shows at once;
            // otherwise the button is hidden and a countdown shows until expiry.
            if (dynamicListsHome1.expire.equals("null") == false) {

                ui.btnFullListItem1Category.setVisibility(View.GONE);
                ui.lnrRemainingItem1Category.setVisibility(View.VISIBLE);

                // Every "T" becomes a space before GetMsRemaining turns the string into remaining
                // milliseconds.
                dateexpire1 = dynamicListsHome1.expire.replaceAll("T", " ");
                long MsRemaining = new GetMsRemaining(dateexpire1).get();

                // The timer ticks once per second and runs for the remaining milliseconds.
                new CountDownTimer(MsRemaining, 1000) {

                    public void onTick(long millisUntilFinished) {
                        long MsRemaining = millisUntilFinished;
                        // For example, 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and seconds
                        // 3725 % 60 = 5, shown as 01:02:05; hours are not wrapped at 24, so 30
                        // hours shows as 30.
                        int hours = (int) (MsRemaining / (1000 * 60 * 60));
                        int minutes = (int) (MsRemaining / (1000 * 60) % 60);
                        int seconds = (int) (MsRemaining / 1000) % 60;

                        String strHourse = hours + "";
                        // Values below 10 get a leading zero so each field keeps two digits.
                        if (hours <= 9) strHourse = "0" + hours;

                        String strMinutes = minutes + "";
                        if (minutes <= 9) strMinutes = "0" + minutes;

                        String strSeconds = seconds + "";
                        if (seconds <= 9) strSeconds = "0" + seconds;

//        Set the text of the clock.
                        ui.txtHoursRemainingItem1Category.setText(strHourse);
                        ui.txtMinutesRemainingItem1Category.setText(strMinutes);
                        ui.txtSecondsRemainingItem1Category.setText(strSeconds);
                    }

                    // At expiry the countdown is swapped back for the full-list button.
                    public void onFinish() {

                        ui.btnFullListItem1Category.setVisibility(View.VISIBLE);
                        ui.lnrRemainingItem1Category.setVisibility(View.GONE);

                    }
                }.start();

            } else {
                ui.btnFullListItem1Category.setVisibility(View.VISIBLE);
                ui.lnrRemainingItem1Category.setVisibility(View.GONE);
            }

            ui.txtItem1ListsCategory.setText(dynamicListsHome1.name);
            ui.lnrListBestSellersCategory.setVisibility(View.VISIBLE);

            // This is empty when the list has no expiry, and the space-separated form otherwise.
            String DateExpire1 = dateexpire1;
            // Hands the list id and the expiry string to GetListBestSellers after the best-sellers
            // section is made visible.
            new GetListBestSellers(dynamicListsHome1.id, 2, DateExpire1);

            // The click opens ListProductActivity with the list id and name, IsList set to true,
            // and the raw expire value, which still has its "T" or reads "null".
            ui.btnFullListItem1Category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, ListProductActivity.class);
                    intent.putExtra("IdParentProduct", dynamicListsHome1.id);
                    intent.putExtra("IsList", true);
                    intent.putExtra("Title", dynamicListsHome1.name);
                    intent.putExtra("Expire", dynamicListsHome1.expire);
                    G.currentActivity.startActivity(intent);
                }
            });
        }

        // The second entry mirrors the first but uses the item-2 views and the news section;
        // entries after index 1 are never shown.
        if (G.item_dynamic_lists_category.size() > 1) {
            final ItemDynamicListsCategory dynamicListsHome2 = G.item_dynamic_lists_category.get(1);

            String dateexpire2 = "";

            // Same rule as the first entry: "null" shows the button, and any other value starts a
            // countdown.
            if (dynamicListsHome2.expire.equals("null") == false) {

                ui.btnFullListItem2Category.setVisibility(View.GONE);
                ui.lnrRemainingItem2Category.setVisibility(View.VISIBLE);

                dateexpire2 = dynamicListsHome2.expire.replaceAll("T", " ");
                long MsRemaining = new GetMsRemaining(dateexpire2).get();

                // Counts down once per second and formats the time with the same hours, minutes
                // and seconds arithmetic as the first timer.
                new CountDownTimer(MsRemaining, 1000) {

                    public void onTick(long millisUntilFinished) {
                        long MsRemaining = millisUntilFinished;
                        int hours = (int) (MsRemaining / (1000 * 60 * 60));
                        int minutes = (int) (MsRemaining / (1000 * 60) % 60);
                        int seconds = (int) (MsRemaining / 1000) % 60;

                        String strHourse = hours + "";
                        if (hours <= 9) strHourse = "0" + hours;

                        String strMinutes = minutes + "";
                        if (minutes <= 9) strMinutes = "0" + minutes;

                        String strSeconds = seconds + "";
                        if (seconds <= 9) strSeconds = "0" + seconds;

//        Set the text of the clock.
                        ui.txtHoursRemainingItem2Category.setText(strHourse);
                        ui.txtMinutesRemainingItem2Category.setText(strMinutes);
                        ui.txtSecondsRemainingItem2Category.setText(strSeconds);
                    }

                    public void onFinish() {

                        ui.btnFullListItem2Category.setVisibility(View.VISIBLE);
                        ui.lnrRemainingItem2Category.setVisibility(View.GONE);

                    }
                }.start();

            } else {
                ui.btnFullListItem2Category.setVisibility(View.VISIBLE);
                ui.lnrRemainingItem2Category.setVisibility(View.GONE);
            }

            ui.txtItem2ListsCategory.setText(dynamicListsHome2.name);
            ui.lnrListNewsCategory.setVisibility(View.VISIBLE);

            String DateExpire2 = dateexpire2;
            // Hands the second list's id and its expiry string, empty when there is none, to
            // GetListNews.
            new GetListNews(dynamicListsHome2.id, 2, DateExpire2);

            // Opens the second list's products with the same extras as the first button.
            ui.btnFullListItem2Category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(G.context, ListProductActivity.class);
                    intent.putExtra("IdParentProduct", dynamicListsHome2.id);
                    intent.putExtra("IsList", true);
                    intent.putExtra("Title", dynamicListsHome2.name);
                    intent.putExtra("Expire", dynamicListsHome2.expire);
                    G.currentActivity.startActivity(intent);
                }
            });
        }
    }
}
