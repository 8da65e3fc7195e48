/*
 * Loads the shop's settings from the server, saves the response to a cache file, and then applies
 * that cached copy to global state before sending the user to the next screen. Creating an
 * instance starts the request. On success, GetJson writes the response to disk and then calls
 * getFromCard. getFromCard starts a re-login with the stored credentials, schedules a redirect
 * that waits while the shared loginPending flag is set, and parses the cache through ReadJson into
 * MySettings, G.item_shopinfo and the static info list. Failures either read the cache or show a
 * snackbar whose action starts a new load.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.activity.MessagesActivity;
import ir.eltevan.app.chidane.activity.ProfileActivity;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.activity.WelcomeActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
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

/**
 * The static fields are shared by every instance and every load, so their values carry over
 * between requests.
 */
public class GetShopInfo {
    /**
     * Holds the file name under G.DIR_FILE_JSON; the same name is used to write the cache and to
     * read it back.
     */
    private String SdPath;
    /**
     * Stays false unless the constructor is given true as its first argument.
     */
    private boolean syncClient;
    /**
     * Set in onSuccess before GetJson runs; GetJson writes this field to disk and ignores its own
     * argument.
     */
    JSONObject ResponseJson;
    public static boolean loggedIn = false;
    /**
     * Shared listener that fades an image in only the first time its URI is shown.
     */
    public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Gains one entry for each ReadJson call that parses all required keys; nothing in this class
     * clears it, so repeated loads keep appending.
     */
    public static ArrayList<ItemShopInfo> info = new ArrayList<ItemShopInfo>();
    private static HelperCalendar jCal = new HelperCalendar();
    /**
     * Set true on the first successful response and never reset here. ReadJson updates
     * isAuthenticated and loginRequired only when this is true, so a cache read before any
     * successful fetch leaves both unchanged.
     */
    public static boolean success = false;
    /**
     * Login2 sets this true before posting and its onFinish sets it false. The redirect runnable
     * polls it, and volatile makes each write visible to whichever thread reads it next.
     */
    private static volatile boolean loginPending = false;

    /**
     * Only the first vararg is read, so new GetShopInfo() makes an async request and new
     * GetShopInfo(true) makes a blocking one. The request starts before the constructor returns.
     */
    public GetShopInfo(boolean... Sync)
    {
        if (Sync.length > 0) {
            syncClient = Sync[0];
        }
        this.SdPath = "ShopInfo.dll"+"";
        getApi();
    }

    public void getApi() {

        AsyncHttpClient client;

        // SyncHttpClient runs the request and its callbacks on the calling thread and returns only
        // when they finish; AsyncHttpClient returns at once.
        if (syncClient) {
            client = new SyncHttpClient();
        } else {
            client = new AsyncHttpClient();
        }

        // Called before get, so whatever it sets on the client applies to this request.
        Utils.SetHeaders(client);

        client.get("http://shop.example/customer/shopinfo", new JsonHttpResponseHandler() {
            // Created once with the handler and checked in onStart; each failure overload builds
            // its own File for the same path.
            File file = new File(G.DIR_FILE_JSON + SdPath);
            @Override
            public void onStart() {
                // called before request is started
                if (file.exists()) {
                    // The cache is applied right away only when the file exists and
                    // G.checkOnlineState() returns false, so the cached shop can show while the
                    // request is still running.
                    if(!G.checkOnlineState()) {
                        getFromCard(SdPath);
                    }
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // called when response HTTP status is "200 OK"
                super.onSuccess(statusCode, headers, response);
                // GetJson.doInBackground reads this field rather than its params, so it must be
                // set before execute.
                ResponseJson = response;

                // Must be set before any later ReadJson call so that the server's IsAuthenticated
                // and LoginRequired values are applied.
                success = true;

                // Settings are not read from the response directly: the file is written in the
                // background and onPostExecute then reads it back through getFromCard.
                GetJson getHomeJson = new GetJson();
                getHomeJson.execute(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res,
                                  Throwable t) {
                // called when response HTTP status is "4XX" (eg.
                // 401,403,404)
                File file = new File(G.DIR_FILE_JSON + SdPath);
                // Reads the cache when the file exists and G.checkOnlineState() returns true;
                // otherwise shows the retry snackbar.
                if (file.exists() && G.checkOnlineState())
                    getFromCard(SdPath);
                else {

                    // Needs G.currentActivity to be set, because its decor view is passed in as
                    // the snackbar host.
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, res, t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray response) {
                // called when response HTTP status is "4XX" (eg.401,403,404)

                File file = new File(G.DIR_FILE_JSON + SdPath);
                // Same cache-or-snackbar choice as the String overload, for failures that carry a
                // JSONArray body.
                if (file.exists() && G.checkOnlineState())
                    getFromCard(SdPath);
                else {

                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
                super.onFailure(statusCode, headers, t, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                File file = new File(G.DIR_FILE_JSON + SdPath);
                // Same choice for failures that carry a JSONObject body; this overload calls super
                // before the fallback rather than after it.
                if (file.exists() && G.checkOnlineState())
                    getFromCard(SdPath);
                else {

                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }
            }

        });


    }

    /**
     * Runs three steps in order. It starts a re-login, schedules the redirect 1.5 seconds later,
     * and then reads and parses the cache on the current thread. Because the parse is synchronous,
     * MySettings is normally filled before the first run of the redirect. FileName is used only to
     * read the file.
     */
    private void getFromCard(String FileName) {

        GetSplash   getSplash           = new GetSplash();
        GetUserInfoInSplash getUserInfo     = new GetUserInfoInSplash();

        final String UserName = SharedPanel.Read("User", "UserName");
        final String Password = SharedPanel.Read("User", "Password");

        // Login2 sets loginPending before it returns, so the first run of the runnable sees the
        // login as pending until the response arrives.
        Login2(UserName,Password);

        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Worked timing: if the login finishes 2 seconds after the post, the run at 1.5
                // seconds sees the flag set and reposts itself, and the run at 3.0 seconds goes on
                // to route.
                if (loginPending) {
                    G.HANDLER.postDelayed(this, 1500);
                    return;
                }
                // Branches are checked in this order: login required but not authenticated,
                // pending product, pending group, depot still to be chosen in the profile,
                // messages, and otherwise home. Every branch starts one activity and finishes the
                // current one.
                if(MySettings.loginRequired && !MySettings.isAuthenticated){
                    // Opens WelcomeActivity when G.cookie is null or whitespace, or when
                    // Utils.isInternetAvailable() returns true.
                    if(Utils.isNullOrWhitespace(G.cookie)||Utils.isInternetAvailable())
                    {
                        Intent intent = new Intent(G.context,WelcomeActivity.class);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }else if(MySettings.DepotId == 0 && MySettings.DepotInProfile && MySettings.SelectDepot && MySettings.isAuthenticated){

                        Intent intent = new Intent(G.context, ProfileActivity.class);
                        intent.putExtra("dep",0 );
                        intent.putExtra("dep","0" );
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }else{
                        Intent intent = new Intent(G.context,HomeActivity.class);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                }
                else
                if (G.ItemProduct != null) {
                    Intent intent = new Intent(G.context, SingleProductActivity.class);
                    intent.putExtra("IdProduct", G.ItemProduct.id);
                    intent.putExtra("Expire", G.ItemProduct.expire);
                    intent.putExtra("Type", 5);
                    intent.putExtra("Forbid", true);
                    G.ItemProduct = null ;
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();

                } else

                if (G.GroupProduct != null) {
                    Intent intent = new Intent(G.context, ListProductActivity.class);
                    intent.putExtra("IdParentProduct", G.GroupProduct.id);
                    intent.putExtra("IsList", true);
                    intent.putExtra("Title", G.GroupProduct.name);
                    intent.putExtra("Expire", G.GroupProduct.expire);
                    G.GroupProduct = null;

                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();

                }
                else if(MySettings.DepotId == 0 && MySettings.DepotInProfile && MySettings.SelectDepot && MySettings.isAuthenticated){

                    Intent intent = new Intent(G.context, ProfileActivity.class);
                    intent.putExtra("dep","0" );
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();

                }
                else
                    if(G.GotoMsg)
                    {
                        Intent intent = new Intent(G.context, MessagesActivity.class);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }else{
                        Intent intent = new Intent(G.context,HomeActivity.class);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
            }
        }, 1500);
        // Only JSONException is caught here. If the file does not parse, ReadJson is skipped, but
        // the redirect that was already posted still runs.
        try {
            String response;
            File file = new File(G.DIR_FILE_JSON + FileName);
            response = G.readFile(file);
            JSONObject jsonObject = new JSONObject(response);

            ReadJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys read with get methods are required: a missing one throws, which skips the rest of the
     * try and leaves every later setting at its old value, while assignments made before it stay.
     * The task is then not added. The locale choice and CustomProgress.Stop after the catch always
     * run.
     */
    public static void ReadJson(JSONObject response) {

        try {
            String Logo                 = response.getString("logo");
            String dom                 = response.optString("dom","");
            String Longitude                 = response.optString("Longitude","");
            // When the key is absent it defaults to true, and it is applied only after a
            // successful server response.
            if(success)
            MySettings.isAuthenticated  = response.optBoolean("IsAuthenticated",true);

            String Latitude                 = response.optString("Latitude","");
            String CellNumber                 = response.optString("CellNumber","");
            String ShopName                 = response.optString("ShopName","");
            JSONObject jsonObject       = response.getJSONObject("setting");
            boolean LeftToRight         = jsonObject.getBoolean("LeftToRight");
            boolean ShowCount           = jsonObject.getBoolean("ShowCount");
            boolean ShowLastUpdate      = jsonObject.getBoolean("ShowLastUpdate");
            boolean ShowDiscount        = jsonObject.getBoolean("ShowDiscount");
            boolean ShowRate            = jsonObject.getBoolean("ShowRate");
            String UpdateTime           = jsonObject.getString("UpdateTime");
            String UpdateColor          = jsonObject.optString("UpdateColor","dddddd");
            String Contact          = jsonObject.optString("Contact","");
            String L                    = jsonObject.optString("FileAddress","");
            int PicSizing               = jsonObject.getInt("PicSizing");
            Double PostCost             = jsonObject.getDouble("PostCost");
            int PostType             = jsonObject.optInt("PostType",2);
            Double TaxCost              = jsonObject.getDouble("TaxCost");
            boolean ShowPrice           = jsonObject.optBoolean("ShowPrice");
            boolean EnableOrder           = jsonObject.optBoolean("EnableOrder");
            boolean InternalBrowser           = jsonObject.optBoolean("InternalBrowser");
            String ProductNotAvailableTex     = jsonObject.optString("ProductNotAvailableText");
            String ProductAvailableText     = jsonObject.optString("ProductAvailableText");
            String ProductForbiddenText     = jsonObject.optString("ProductForbiddenText");
            String ForbidText     = jsonObject.optString("ForbidText");
            String ForbidPriceText     = jsonObject.optString("ForbidPriceText");

            // Read from the top-level object rather than setting, and defaults to 0, which the
            // redirect treats as no depot chosen.
            MySettings.DepotId = response.optLong("DepotId",0);
            if(success)
                MySettings.loginRequired = jsonObject.optBoolean("LoginRequired",false);

            Log.d("", "ReadJson: "+MySettings.loginRequired);

            // Each custom text replaces the default only when it is non-empty and not the literal
            // text null, which optString returns for a JSON null.
            if(ProductNotAvailableTex.length()>0&! ProductNotAvailableTex.equals("null"))
                MySettings.ProductNotAvailableTex = ProductNotAvailableTex;
            if(ProductAvailableText.length()>0&! ProductAvailableText.equals("null"))
                MySettings.ProductAvailableText = ProductAvailableText;
            if(ProductForbiddenText.length()>0&! ProductForbiddenText.equals("null"))
                MySettings.ProductForbiddenText = ProductForbiddenText;
            if(ForbidText.length()>0&! ForbidText.equals("null"))
                MySettings.ForbidText = ForbidText;
            if(ForbidPriceText.length()>0&! ForbidPriceText.equals("null"))
                MySettings.ForbidPriceText = ForbidPriceText;

            MySettings.ShowSelectProvince = jsonObject.getBoolean("ShowSelectProvince");

            // Falls back to a fixed default label when the value is blank or missing.
            MySettings.DepotText = Utils.optString(jsonObject,"DepotText");
            if(Utils.isNullOrWhitespace(MySettings.DepotText))
                MySettings.DepotText="انبار";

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
            MySettings.domain = dom;
            MySettings.showPrice=ShowPrice;
            MySettings.enableOrder=EnableOrder;
            MySettings.postCost=PostCost;
            MySettings.taxCost=TaxCost;
            MySettings.isShowDiscount=ShowDiscount;
            MySettings.longitude=Longitude;
            // Inverted: a missing HidePresentor key gives false, so showUserReagent becomes true.
            MySettings.showUserReagent= !jsonObject.optBoolean("HidePresentor",false);
            MySettings.latitude=Latitude;
            MySettings.cell_number = Utils.optString(response,"CellNumber");
            MySettings.Phone1 = Utils.optString(response,"PhoneNumber");
            MySettings.Phone2 = Utils.optString(response,"Phone2");
            MySettings.numFaqc = response.getInt("NumFaqc");
            MySettings.SelectDepot = jsonObject.getBoolean("SelectDepot");
            MySettings.DepotInProfile = jsonObject.getBoolean("DepotInProfile");
            MySettings.showRate=ShowRate;
            MySettings.shop_name=ShopName;
            MySettings.internalBrowser=InternalBrowser;
            task.show_price = ShowPrice;
            MySettings.Contact=Contact;
            MySettings.CurrencyUnit = jsonObject.optInt("CurrencyUnit");
            MySettings.MinTotalPriceOrder = response.optDouble("MinTotalPriceOrder",0);
            MySettings.HideOrderDetailDelivery = jsonObject.optBoolean("HideOrderDetailDelivery");
            MySettings.EnableTwoFactorVerification = jsonObject.optBoolean("EnableTwoFactorVerification");
            MySettings.PayLater = jsonObject.optBoolean("PayLater");
            MySettings.HidePostalCode = jsonObject.optBoolean("HidePostalCode");
            // isNull is true both for a missing key and for a JSON null, so either case keeps the
            // previous WelcomeText.
            if (!jsonObject.isNull("WelcomeText"))
                MySettings.WelcomeText = jsonObject.optString("WelcomeText");

            // CurrencyUnit 0, 1 and 2 each select a fixed label; any other value keeps the
            // previous Currency. A missing key gives optInt 0, which selects the first label.
            if(MySettings.CurrencyUnit==0)
                MySettings.Currency="تومان";
            else
            if(MySettings.CurrencyUnit==1)
                MySettings.Currency="ریال";
            else
            if(MySettings.CurrencyUnit==2)
                MySettings.Currency="درهم";
            // The same task object goes into both lists, so each successful parse adds one entry
            // to each.
            G.item_shopinfo.add(task);
            info.add(task);


            SharedPanel.WriteStatusCount(ShowCount);

            // In the default language the server's direction is saved; otherwise the saved
            // direction replaces the server value for the rest of this method.
            if (SharedPanel.readIsDefaultLanguage()) {
                SharedPanel.WriteLeftToRight(LeftToRight);
            } else {
                LeftToRight = SharedPanel.ReadLeftToRight();
            }

            // Runs only when the server enables it and the splash screen's text view exists.
            if (ShowLastUpdate && SplashScreenActivity.txtLastUpdate != null) {
                String T = task.update_time;
                String time = "", year, month, day;
                // Expects the year at characters 0-3, the month at 5-6, the day at 8-9 and HH:MM
                // at 11-15. A 10-character value gets a date but an empty time. A value of 9 or
                // fewer characters is used as it is.
                if (T.length() > 9) {
                    time = T.length() >= 16 ? T.substring(11, 16) : "";
                    year = T.substring(0, 4);
                    month = T.substring(5, 7);
                    day = T.substring(8, 10);
                    // The Gregorian date is converted by jCal, and jCal.toString() then takes the
                    // place of the raw text in T.
                    jCal.GregorianToPersian(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                    T = jCal.toString();
                }
                MySettings.LastUpdate = T + " " + time;

                // UpdateColor defaults to dddddd when absent and gets a # prefix for
                // Color.parseColor. The literal text null leaves the color unchanged.
                if(!UpdateColor.equals("null"))
                    SplashScreenActivity.txtLastUpdate.setTextColor(Color.parseColor("#"+UpdateColor));
                // Left-to-right shows the raw update_time with every T replaced by two spaces;
                // right-to-left shows the converted date. Both append time.
                if(LeftToRight)
                {
                    String M = task.update_time;

                    M = M.replaceAll("T", "  ");
                    SplashScreenActivity.txtLastUpdate.setText("Last Update : " +M+" "+ time);
                }else{
                    SplashScreenActivity.txtLastUpdate.setText("آخرین بروزرسانی : " + T + " " + time);

                }
            }
            // PicSizing is both saved and applied, so later screens use the value from the latest
            // parse.
            SharedPanel.WritePicSizing(PicSizing);
            PicType.setType(PicSizing);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the saved direction, so the locale is set even when parsing failed.
        if (SharedPanel.ReadLeftToRight())
            G.setLocale("en");
        else
            G.setLocale("fa");

        CustomProgress.Stop();
    }

    /**
     * The cache write runs off the main thread, and onPostExecute calls getFromCard only after the
     * write has returned, so the read sees the new file.
     */
    private class GetJson extends AsyncTask<JSONObject , Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONObject... params) {
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());
            return "Executed";
        }

        @Override
        protected void onPostExecute (String result) {
            getFromCard(SdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Posts the credentials with shop and device headers and a fresh cookie store. onFinish clears
     * loginPending after success or failure. Result 1 with IsActive saves the cookies through
     * G.saveLoginInfo; only if that returns true are the user fields stored and isAuthenticated
     * and DepotId set. Any other result, or an inactive account, calls logOut2.
     */
    public static void Login2(String UserName,String Password) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        final PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        // The store is cleared first, so only the cookies set by this login response are saved.
        myCookieStore.clear();
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("UserName", UserName);
        params.put("Password", Password);

        loginPending = true;
        client.post("https://shop.example/customer/login", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                boolean Null;
                int result;

                // A missing or null result key skips every branch, so no state changes.
                Null = response.isNull("result");

                try {
                    if (Null == false) {
                        result = response.getInt("result");
                        boolean IsActive = response.optBoolean("IsActive",false);
                        String FirstName = null;
                        // Falls back to the user name when the server sends no FirstName.
                        if (!response.isNull("FirstName"))
                            FirstName = response.getString("FirstName");
                        else
                            FirstName = UserName;
                        int Type=response.optInt("Type",0);

                        int roleId = response.optInt("roleId",0);
                        long dep = response.optLong("DepotId",0);

                        if (result == 1) {
                            if (IsActive) {
                                boolean cookieSave = G.saveLoginInfo(myCookieStore, UserName, Password);

                                if (cookieSave == true) {

                                    // Type 0 means false and any other value means true; a missing
                                    // Type gives 0.
                                    if(Type==0)
                                        MySettings.isMission = false;
                                    else
                                        MySettings.isMission = true;

                                    SharedPanel.writeIsMission(MySettings.isMission);
                                    SharedPanel.WriteStateLogin(true);
                                    SharedPanel.Write("User", "UserName", UserName);
                                    SharedPanel.Write("User", "Password", Password);
                                    SharedPanel.Write("User", "FirstName", FirstName);
                                    SharedPanel.Write("User", "roleId", String.valueOf(roleId));
                                    SharedPanel.Write("User", "DepotId", String.valueOf(dep));

                                    // The value from the login response replaces the one ReadJson
                                    // stored from the shop settings.
                                    double data = response.optDouble("MinTotalPriceOrder",0);
                                    MySettings.MinTotalPriceOrder = data;

                                    CustomProgress.Stop();
                                    MySettings.isAuthenticated = true;
                                    MySettings.DepotId = dep;

                                }
                            } else {
                                SharedPanel.logOut2();

                            }
                        } else {
                            SharedPanel.logOut2();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Neither failure overload changes any state; onFinish still clears loginPending.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                super.onFailure(statusCode, headers, res, t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                // Runs after every outcome, which lets the polling redirect in getFromCard go on.
                loginPending = false;
            }
        });

    }

    /**
     * Switches the locale to Persian, stops the progress indicator and shows a snackbar that stays
     * until dismissed. Its refresh action shows a new CustomProgress and builds a new async
     * GetShopInfo, which starts the whole load again.
     */
    public void showSnackBar(View v) {

        G.setLocale("fa");
        CustomProgress.Stop();
        Snackbar snackbar = Snackbar
                .with(G.context).duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // Snackbar action has been clicked
                        CustomProgress progress = new CustomProgress(G.currentActivity);
                        GetShopInfo getShopInfo = new GetShopInfo();
                    }
                });


        snackbar.setTextDirection(4);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // The saved direction selects the second argument passed to SnackbarManager.show.
        boolean LeftToRight = SharedPanel.ReadLeftToRight();
        if (LeftToRight)
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        else
            SnackbarManager.show(snackbar, G.currentActivity, 1);

    }

    /**
     * Rows come from G.item_menu_part2 by position, not from the adapter's own items, so that list
     * must have at least as many entries as the adapter reports.
     */
    public class ListAdapter extends ArrayAdapter<ItemMenuPart2> {

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);

            // Sort Your Array Here
            ItemMenuPart2[] PersonArray = { new ItemMenuPart2() };
            Arrays.sort(PersonArray);

        }

        public ListAdapter(Context context, int resource, List<ItemMenuPart2> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            // A recycled row is reused; a new one is inflated only when there is nothing to
            // recycle.
            if (v == null) {

                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_menu, null);
            }
            // Final so that the click listener can read the item captured for this position.
            final ItemMenuPart2 p = G.item_menu_part2.get(position);
            TextView txtTitleMenu;
            ImageView img;
            ProgressBar progressBar;

            txtTitleMenu = (TextView) v.findViewById(R.id.txtTitleMenu);
            img = (ImageView) v.findViewById(R.id.imgMenuItem);
            progressBar = (ProgressBar) v.findViewById(R.id.progressMenu);

            if (p != null) {
                txtTitleMenu.setText(p.title);
            }

            // Each bind replaces the listener, so a recycled row opens the item for its current
            // position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the item's title and content to WebViewMenuActivity, then closes the
                    // drawer if it is open.
                    Intent intent = new Intent(G.context, WebViewMenuActivity.class);
                    intent.putExtra("TypeHtml", p.title);
                    intent.putExtra("Content", p.content);

                    G.currentActivity.startActivity(intent);
                    // 5 is Gravity.RIGHT
                    if (SetNavigationDrawer.drawerLayout.isDrawerOpen(5)) {
                        SetNavigationDrawer.drawerLayout.closeDrawer(5);
                    }


                }
            });

            return v;

        }

    }

    /**
     * displayedImages is static and synchronized, so all listeners share one record of shown URIs,
     * which lasts as long as the class stays loaded.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI fades in for 500 ms only on its first load; later loads of the same URI
                // show with no animation. The list is searched linearly.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
