/*
 * Builds the shop's home screen. onCreate either sends the user to NoConnectionActivity, when no
 * saved left-to-right preferences file exists and the device is offline, or it does the full
 * setup. That setup inflates the left-to-right or right-to-left layout and stores its views in
 * static fields. It then sets section visibility from MySettings, clears the shared lists in G and
 * starts the loaders for shortcuts, ads, the slider and the dynamic lists. createListview builds
 * one dynamic list: a header with a countdown, a full-list button and a title, above a horizontal
 * list. On first run it asks a server for the newest version code and, if that code is higher,
 * offers a download that is installed only when its package name and signatures match this app.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import ir.eltevan.app.chidane.adapter.AdapterGridViewShortCutsMain;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandableHeightGridView;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;
import ir.eltevan.app.chidane.custom.TwoWayView;
import ir.eltevan.app.chidane.getjson.GetAds;
import ir.eltevan.app.chidane.getjson.GetDynamicListsHome;
import ir.eltevan.app.chidane.getjson.GetListDynamicHome;
import ir.eltevan.app.chidane.getjson.GetShortCatsHome;
import ir.eltevan.app.chidane.getjson.GetSliderHome;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.GetMsRemaining;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.NotificationService;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemDynamicListsHome;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

/**
 * Registered as both slider click listener and drawer listener. Most view fields are static, so
 * they are shared by the whole process and always hold the views of the most recent onCreate that
 * inflated a layout.
 */
public class HomeActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, DrawerLayout.DrawerListener {

    /**
     * Set to expanded mode in onCreate.
     */
    public static ExpandableHeightListView lstAds;
    public boolean isOnClick;
    /**
     * Replaced with a new manager each time the download button in the update dialog is pressed.
     */
    private static ThinDownloadManager downloadManager;
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    public static final int PICK_FOLDER_RESULT_CODE = 0;
    /**
     * Filled with the installed package's versionCode inside checkUpdateApp's success handler and
     * compared there with the server's version.
     */
    public static int CurentVersion;
    public static LinearLayout lnrSpecialOfferMainActivity;
    public static LinearLayout lnrNewsMainActivity;
    public static LinearLayout lnrBestSellersMainActivity;
    public static Button btnFullListItem1;
    public static Button btnFullListItem2;
    public static Button btnFullListItem3;
    public static Button btntest;
    public static LinearLayout lnrContentListHome;
    public static LinearLayout lnrGridMainHome;
    public static LinearLayout lnrAds;
    public static LinearLayout lnrRemainingList2;
    public static LinearLayout lnrRemainingList1;
    public static LinearLayout lnrRemainingList3;
    /**
     * Row that holds the button to DistributionCompanyActivity. It is visible only when the
     * category button is enabled and category mode is 3.
     */
    private LinearLayout showCompaniesLnr;
    private TextView showCompaniesBtn;

    //region Variable
    public static ViewGroup lnrSliderMainActivity;
    public static SliderLayout sliderMainActivity;
    public static TextView txtListCategoryMainActivity;
    public static PagerIndicator indicatorMainActivity;
    public static ExpandableHeightGridView grdMain;
    public static ScrollView scrollHomeActivity;
    public static TextView txtHoursRemainingList1;
    public static TextView txtMinutesRemainingList1;
    public static TextView txtSecondsRemainingList1;
    public static TextView txtItem1ListsHome;
    public static TextView txtSecondsRemainingList2;
    public static TextView txtSecondsRemainingList3;
    public static TextView txtMinutesRemainingList2;
    public static TextView txtMinutesRemainingList3;
    public static TextView txtHoursRemainingList3;
    public static TextView txtHoursRemainingList2;
    public static TextView txtItem2ListsHome;
    public static TextView txtItem3ListsHome;
    /**
     * Category entry shown only in mode 2. Its touch handler dims it on press and opens
     * AllCategoriesActivity on release.
     */
    public LinearLayout lnrListCategoryMainActivity;

    public static TwoWayView lstSpecialOfferMainActivity;
    public static TwoWayView lstNewsMainActivity;
    public static TwoWayView lstBestSellersMainActivity;

    /**
     * Category frame shown only in mode 1.
     */
    public FrameLayout frame_category;
    //endregion


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The back key closes the navigation drawer when it is open on the right edge and otherwise
     * finishes the activity. In both cases the key is reported as handled without reaching the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // SetNavigationDrawer.drawerLayout is a static field read directly here, so it must
            // already be assigned when back is pressed.
            if (SetNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.RIGHT))
                SetNavigationDrawer.drawerLayout.closeDrawers();
            else
                finish();
            handled = true;
        }
        // Every key other than back gets the default handling.
        if (!handled)
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Runs on every resume. It makes this instance the current activity again, builds fresh action
     * bar and drawer helpers, and registers this activity as the drawer listener so that
     * onDrawerClosed below is called.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // createListview and the category touch handler inflate views and start activities through
        // G.currentActivity, so it has to point at the visible instance.
        G.currentActivity = this;
        final ActionBar actionBar = getSupportActionBar();
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        SetActionBar setActionBar = new SetActionBar(this, actionBar, drawerLayout);
        SetNavigationDrawer naviDrawer = new SetNavigationDrawer(this, drawerLayout);
        drawerLayout.setDrawerListener(this);
        AdapterGridViewShortCutsMain adapterGridViewShortCutsMain = new AdapterGridViewShortCutsMain();
        adapterGridViewShortCutsMain.notifyDataSetChanged();

    }

    /**
     * Returns true only when Play services report SUCCESS. Any other status returns false, and an
     * error dialog is shown first when the status is one the user can resolve.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        Log.d("PLS", "isGooglePlayServicesAvailable: ");
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any loader is created, because createListview inflates through
        // G.currentActivity.
        G.currentActivity = this;

        // The preferences file named from Urls.SHOP_ID plus "LEFT_TO_RIGHT" marks that settings
        // were stored before. When it is missing and G.checkOnlineState() is false, this activity
        // opens NoConnectionActivity and finishes without inflating a layout, so none of the view
        // fields are assigned.
        File file = new File(G.context.getApplicationInfo().dataDir + "/shared_prefs/" + Urls.SHOP_ID + "LEFT_TO_RIGHT.xml");
        if (!file.exists() && G.checkOnlineState() == false) {
            Intent intent = new Intent(G.context, NoConnectionActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Both layouts must declare every id looked up below, because the casts and the later
            // calls on these views expect them to exist.
            if (SharedPanel.ReadLeftToRight()) {
                setContentView(R.layout.root_home_en);
            } else {
                setContentView(R.layout.root_home);
            }
            grdMain = (ExpandableHeightGridView) findViewById(R.id.grdMain);
            lstAds = (ExpandableHeightListView) findViewById(R.id.lstAds);
            frame_category = (FrameLayout) findViewById(R.id.frame_category_MainActivity);
            lnrListCategoryMainActivity = (LinearLayout) findViewById(R.id.lnrListCategoryMainActivity);
            lnrSliderMainActivity = (ViewGroup) findViewById(R.id.lnrSliderMainActivity);
            sliderMainActivity = (SliderLayout) findViewById(R.id.sliderMainActivity);
            indicatorMainActivity = (PagerIndicator) findViewById(R.id.indicatorMainActivity);
            txtListCategoryMainActivity = (TextView) findViewById(R.id.txtListCategoryMainActivity);
            txtItem2ListsHome = (TextView) findViewById(R.id.txtItem2ListsHome);
            txtItem1ListsHome = (TextView) findViewById(R.id.txtItem1ListsHome);
            txtItem3ListsHome = (TextView) findViewById(R.id.txtItem3ListsHome);
            txtSecondsRemainingList1 = (TextView) findViewById(R.id.txtSecondsRemainingList1);
            txtMinutesRemainingList1 = (TextView) findViewById(R.id.txtMinutesRemainingList1);
            txtHoursRemainingList1 = (TextView) findViewById(R.id.txtHoursRemainingList1);
            txtSecondsRemainingList2 = (TextView) findViewById(R.id.txtSecondsRemainingList2);
            txtMinutesRemainingList2 = (TextView) findViewById(R.id.txtMinutesRemainingList2);
            txtHoursRemainingList3 = (TextView) findViewById(R.id.txtHoursRemainingList3);
            txtSecondsRemainingList3 = (TextView) findViewById(R.id.txtSecondsRemainingList3);
            txtMinutesRemainingList3 = (TextView) findViewById(R.id.txtMinutesRemainingList3);
            txtHoursRemainingList2 = (TextView) findViewById(R.id.txtHoursRemainingList2);
            lstSpecialOfferMainActivity = (TwoWayView) findViewById(R.id.lstSpecialOfferMainActivity);
            lstBestSellersMainActivity = (TwoWayView) findViewById(R.id.lstBestSellersMainActivity);
            lstNewsMainActivity = (TwoWayView) findViewById(R.id.lstNewsMainActivity);
            scrollHomeActivity = (ScrollView) findViewById(R.id.scrollHomeActivity);
            btnFullListItem1 = (Button) findViewById(R.id.btnFullListItem1);
            btnFullListItem2 = (Button) findViewById(R.id.btnFullListItem2);
            btnFullListItem3 = (Button) findViewById(R.id.btnFullListItem3);
            btntest = (Button) findViewById(R.id.btntest);
            lnrSpecialOfferMainActivity = (LinearLayout) findViewById(R.id.lnrSpecialOfferMainActivity);
            lnrNewsMainActivity = (LinearLayout) findViewById(R.id.lnrNewsMainActivity);
            lnrBestSellersMainActivity = (LinearLayout) findViewById(R.id.lnrBestSellersMainActivity);
            lnrRemainingList1 = (LinearLayout) findViewById(R.id.lnrRemainingList1);
            lnrRemainingList2 = (LinearLayout) findViewById(R.id.lnrRemainingList2);
            lnrRemainingList3 = (LinearLayout) findViewById(R.id.lnrRemainingList3);
            lnrContentListHome = (LinearLayout) findViewById(R.id.lnrContentListHome);
            lnrGridMainHome = (LinearLayout) findViewById(R.id.lnrGridMainHome);
            lnrAds = (LinearLayout) findViewById(R.id.lnrAds);

            LinearLayout lnrCopyRight = (LinearLayout) findViewById(R.id.lnrCopyRight);

            showCompaniesLnr = (LinearLayout) findViewById(R.id.showCompaniesLnr);
            showCompaniesBtn = (TextView) findViewById(R.id.showCompaniesBtn);

            // Opens DistributionCompanyActivity from this instance, not through G.currentActivity.
            showCompaniesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, DistributionCompanyActivity.class);
                    startActivity(intent);
                }
            });

            if (MySettings.showCopyRight)
                lnrCopyRight.setVisibility(View.VISIBLE);
            else
                lnrCopyRight.setVisibility(View.GONE);

            // Display size in pixels, used only for the slider height.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // The slider gets a third of the display height minus 48 pixels. For example, a
            // 1920-pixel-tall display gives 640 - 48 = 592.
            int h = height / 3 - 48;
            lnrSliderMainActivity.getLayoutParams().height = h;


            grdMain.setExpanded(true);
            lstAds.setExpanded(true);


            // The notification service is started each time onCreate gets past the offline check.
            startService(new Intent(G.context, NotificationService.class));


            //region Set Category
            if (MySettings.showButtonListCategory == false) {
                // With the category button turned off, all three category entry points are hidden,
                // whatever the mode.
                frame_category.setVisibility(View.GONE);
                lnrListCategoryMainActivity.setVisibility(View.GONE);
                showCompaniesLnr.setVisibility(View.GONE);
            } else {
                // Each mode shows exactly one entry point: 1 the frame, 2 the category list row, 3
                // the companies row. Any other value leaves all three at the visibility set in the
                // layout.
                switch (MySettings.ModeCategory_MainPage) {
                    case 1:
                        frame_category.setVisibility(View.VISIBLE);
                        lnrListCategoryMainActivity.setVisibility(View.GONE);
                        showCompaniesLnr.setVisibility(View.GONE);
                        break;
                    case 2:
                        frame_category.setVisibility(View.GONE);
                        lnrListCategoryMainActivity.setVisibility(View.VISIBLE);
                        showCompaniesLnr.setVisibility(View.GONE);
                        break;
                    case 3:
                        frame_category.setVisibility(View.GONE);
                        lnrListCategoryMainActivity.setVisibility(View.GONE);
                        showCompaniesLnr.setVisibility(View.VISIBLE);
                        break;
                }
            }

            //endregion

            G.item_dynamic_lists_home.clear();
            // The three shared lists in G are emptied here together with the dynamic-lists one, so
            // they start empty before the loaders below are created.
            G.item_shortcut_home.clear();
            G.item_slider_home.clear();


            // Constructed with this activity; no reference is kept.
            new CustomProgress(this);

            // The loaders are created only for their effect; none of them is stored.
            new GetShortCatsHome();
            new GetAds();
            new GetSliderHome(this);

            new GetDynamicListsHome(0);

            // The version check runs only while MySettings.isFirst is true. checkUpdateApp sets it
            // to false at once, so a later onCreate in the same process does not send the request
            // again.
            if (MySettings.isFirst == true) {
                checkUpdateApp();
            }
            // Called with false on every pass through this branch, whether or not the version
            // check ran.
            SharedPanel.writeFirstRunApp(false);
            // Returning true consumes every touch, so this row never gets ordinary click handling.
            // Only down and up change its state.
            lnrListCategoryMainActivity.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Masking drops the pointer-index bits, so down and up are matched for any
                    // pointer.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Alpha 125 of 255 dims the background to about half while the finger
                            // is down.
                            lnrListCategoryMainActivity.getBackground().setAlpha(125);

                            break;

                        case MotionEvent.ACTION_UP:
                            // Full opacity comes back on release, before the categories screen
                            // opens.
                            lnrListCategoryMainActivity.getBackground().setAlpha(255);

                            Intent intent = new Intent(G.context, AllCategoriesActivity.class);

                            G.currentActivity.startActivity(intent);
                            break;
                    }

                    return true;
                }
            });
        }
    }



    /**
     * Builds one dynamic list for an item. The header row holds a countdown, a full-list button
     * and the title, and a TwoWayView sits below it; GetListDynamicHome receives that view to
     * fill. Index 0 is wrapped and inserted at the top of lnrGridMainHome, and any other index is
     * appended to lnrContentListHome in call order. It needs onCreate to have assigned those
     * containers, and because it touches views it must run on the UI thread.
     */
    public static void createListview(final ItemDynamicListsHome item, int index) {
        // Inflated without a parent, so layout params are set on it explicitly below.
        TwoWayView gridView = (TwoWayView) G.currentActivity.getLayoutInflater().inflate(R.layout.two_way_view_home, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
        );
        // These margins are raw pixels, while the header sizes below pass through G.PxToDpi.
        params.setMargins(10, 0, 10, 10);
        gridView.setLayoutParams(params);
        LinearLayout.LayoutParams params2;
        LinearLayout layoutMain = new LinearLayout(G.context);
        // Header row: full width and a converted height of 32, with horizontal children centered.
        params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) G.PxToDpi(32));
        params2.setMargins((int) G.PxToDpi(18), (int) G.PxToDpi(8), (int) G.PxToDpi(20), (int) G.PxToDpi(5));
        layoutMain.setLayoutParams(params2);
        layoutMain.setOrientation(LinearLayout.HORIZONTAL);
        layoutMain.setGravity(Gravity.CENTER);


        Button button = new Button(G.context);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) G.PxToDpi(28));
        button.setTextSize(9);
        button.setTypeface(Typeface.SERIF, Typeface.BOLD);
        button.setBackgroundResource(R.drawable.custom_button_list_complate);
        button.setPadding((int) G.PxToDpi(6), (int) G.PxToDpi(4), (int) G.PxToDpi(6), (int) G.PxToDpi(4));
        button.setTextColor(G.context.getResources().getColor(R.color.white));
        // Fixed label text.
        button.setText("لیست کامل");
        button.setLayoutParams(params3);

        // Passes the item's id, name and raw expiry string to ListProductActivity, with IsList set
        // to true. setExpire shows this button only when there is no countdown, or once the
        // countdown has finished.
        button.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                Intent intent = new Intent(G.context, ListProductActivity.class);
                intent.putExtra("IdParentProduct", item.id);
                intent.putExtra("IsList", true);
                intent.putExtra("Title", item.name);
                intent.putExtra("Expire", item.expire);
                G.currentActivity.startActivity(intent);
            }
        });


        LinearLayout layoutExpire = new LinearLayout(G.context);
        LinearLayout.LayoutParams paramsLayoutExpire = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Digit boxes are 32 by 32 after conversion. The colon boxes below are 10 wide and 34
        // tall.
        LinearLayout.LayoutParams paramsTextViewExpire = new LinearLayout.LayoutParams(
                (int) G.PxToDpi(32), (int) G.PxToDpi(32));
        LinearLayout.LayoutParams paramsTextViewExpireColon = new LinearLayout.LayoutParams(
                (int) G.PxToDpi(10), (int) G.PxToDpi(34));


        layoutExpire.setGravity(Gravity.CENTER);
        layoutExpire.setLayoutParams(paramsLayoutExpire);

        TextView txtHours = new TextView(G.context);
        txtHours.setGravity(Gravity.CENTER);
        txtHours.setLayoutParams(paramsTextViewExpire);
        txtHours.setTextColor(G.context.getResources().getColor(R.color.title_color_light));
        txtHours.setTypeface(Typeface.SERIF, Typeface.BOLD);
        txtHours.setTextSize(19);
        txtHours.setBackgroundColor(Color.parseColor("#424242"));

        TextView txtColon1 = new TextView(G.context);
        txtColon1.setGravity(Gravity.CENTER);
        txtColon1.setLayoutParams(paramsTextViewExpireColon);
        txtColon1.setTextColor(G.context.getResources().getColor(R.color.title_color_light));
        txtColon1.setTypeface(Typeface.SERIF, Typeface.BOLD);
        txtColon1.setTextSize(18);

        txtColon1.setText(":");
        txtColon1.setTextColor(Color.parseColor("#424242"));

        TextView txtMinutes = new TextView(G.context);
        txtMinutes.setGravity(Gravity.CENTER);
        txtMinutes.setLayoutParams(paramsTextViewExpire);
        txtMinutes.setTextColor(G.context.getResources().getColor(R.color.title_color_light));
        txtMinutes.setTypeface(Typeface.SERIF, Typeface.BOLD);
        txtMinutes.setTextSize(19);
        txtMinutes.setBackgroundColor(Color.parseColor("#424242"));

        TextView txtColon2 = new TextView(G.context);
        txtColon2.setGravity(Gravity.CENTER);
        txtColon2.setLayoutParams(paramsTextViewExpireColon);
        txtColon2.setTextColor(G.context.getResources().getColor(R.color.title_color_light));
        txtColon2.setTypeface(Typeface.SERIF, Typeface.BOLD);
        txtColon2.setTextSize(18);

        txtColon2.setText(":");
        txtColon2.setTextColor(Color.parseColor("#424242"));

        TextView txtSeconds = new TextView(G.context);
        txtSeconds.setGravity(Gravity.CENTER);
        txtSeconds.setLayoutParams(paramsTextViewExpire);
        txtSeconds.setTextColor(G.context.getResources().getColor(R.color.title_color_light));
        txtSeconds.setTypeface(Typeface.SERIF, Typeface.BOLD);
        txtSeconds.setTextSize(19);
        txtSeconds.setBackgroundColor(Color.parseColor("#424242"));

        // Children are added as hours, colon, minutes, colon, seconds.
        layoutExpire.addView(txtHours);
        layoutExpire.addView(txtColon1);
        layoutExpire.addView(txtMinutes);
        layoutExpire.addView(txtColon2);
        layoutExpire.addView(txtSeconds);

        layoutMain.addView(layoutExpire);

        // The T between date and time is replaced by a space before setExpire hands the string to
        // GetMsRemaining. setExpire treats the literal text "null" as meaning no countdown.
        setExpire(item.expire.replaceAll("T", " "), layoutExpire, button, txtHours, txtMinutes, txtSeconds);

        TextView textView = new TextView(G.context);

        // Zero width with weight 1 gives the title whatever width is left after the countdown and
        // the button.
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                (int) G.PxToDpi(0), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
        );
        textView.setTextColor(G.context.getResources().getColor(R.color.color_title_group_list));
        textView.setLayoutParams(params4);
        textView.setTypeface(Typeface.SERIF, Typeface.BOLD);
        textView.setTextSize(13);
        textView.setText(item.name);


        // Final row order: countdown, button, title.
        layoutMain.addView(button);
        layoutMain.addView(textView);


        // The fourth argument is passed as null.
        new GetListDynamicHome(item.id, item.expire, gridView, null, item.name);
        // Later items are appended under one another. The first item gets its own vertical wrapper
        // with the main background color, inserted at child position 0 so it sits above anything
        // already in lnrGridMainHome.
        if (index > 0) {

            lnrContentListHome.addView(layoutMain);
            lnrContentListHome.addView(gridView);
        } else {
            LinearLayout layout2 = new LinearLayout(G.context);
            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            layout2.setLayoutParams(params5);
            layout2.setOrientation(LinearLayout.VERTICAL);
            layout2.setGravity(Gravity.RIGHT);

            layout2.addView(layoutMain);
            layout2.addView(gridView);
            layout2.setBackgroundColor(G.context.getResources().getColor(R.color.background_main));
            lnrGridMainHome.addView(layout2, 0);

        }


    }


    /**
     * When expire is the text "null", the countdown is hidden and the full-list button is shown.
     * Otherwise the countdown is shown, the button is hidden and a one-second CountDownTimer runs
     * for the remaining time. When the timer finishes, the two are swapped back. No reference to
     * the timer is kept, so nothing in this class cancels it.
     */
    private static void setExpire(final String expire, final LinearLayout layout, final Button btnFullList, final TextView txtHours, final TextView txtMinutes, final TextView txtSeconds) {
        if (!expire.equals("null")) {
            layout.setVisibility(View.VISIBLE);
            btnFullList.setVisibility(View.GONE);

            // Remaining milliseconds until expire, as computed by GetMsRemaining.
            long MsRemaining = new GetMsRemaining(expire).get();

            int hours = (int) ((MsRemaining / (1000 * 60 * 60)));
            int minutes = (int) ((MsRemaining / (1000 * 60)) % 60);
            int seconds = (int) (MsRemaining / 1000) % 60;

            // The timer length comes from the first computation. A zero or negative remaining time
            // makes the timer finish at once, so the button reappears immediately.
            CountDownTimer mCountDownTimer = new CountDownTimer(MsRemaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Each tick asks GetMsRemaining again instead of using millisUntilFinished, so
                    // the digits follow the clock. Hours are not taken modulo 24: 90061000 ms
                    // gives 25 hours, 1501 % 60 = 1 minute and 90061 % 60 = 1 second.
                    long MsRemaining = new GetMsRemaining(expire).get();
                    int hours = (int) ((MsRemaining / (1000 * 60 * 60)));
                    int minutes = (int) ((MsRemaining / (1000 * 60)) % 60);
                    int seconds = (int) (MsRemaining / 1000) % 60;


                    String strHourse = "" + hours;
                    // Values of 9 or less get a leading zero, so 7 shows as 07. Values above 99
                    // keep all their digits.
                    if (hours <= 9) {
                        strHourse = "0" + hours;
                    }
                    String strMinutes = "" + minutes;
                    if (minutes <= 9) {
                        strMinutes = "0" + minutes;
                    }
                    String strSeconds = "" + seconds;
                    if (seconds <= 9) {
                        strSeconds = "0" + seconds;
                    }

                    txtHours.setText(strHourse);
                    txtMinutes.setText(strMinutes);
                    txtSeconds.setText(strSeconds);
                }

                @Override
                public void onFinish() {
                    // On expiry the countdown hides and the full-list button becomes reachable.
                    layout.setVisibility(View.GONE);
                    btnFullList.setVisibility(View.VISIBLE);

                }
            }.start();
        } else {
            layout.setVisibility(View.GONE);
            btnFullList.setVisibility(View.VISIBLE);
        }

    }


    //region Menu
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    /**
     * Acts only when the user is logged in. It puts the drawer back into its collapsed account
     * state: main menu entries are shown, and the cart, profile and logout entries are hidden. It
     * also sets stateArrowDown and starts animDown on the arrow. Order entries follow
     * MySettings.enableOrder and favorites follow MySettings.showFavorites.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        //region Arrow Drawer
        if (SharedPanel.ReadStateLogin()) {

            if (MySettings.enableOrder) {
                SetNavigationDrawer.txtOrderTrackingDrawer.setVisibility(View.VISIBLE);
                SetNavigationDrawer.txtGoOrdersDrawer.setVisibility(View.VISIBLE);
            } else {
                SetNavigationDrawer.txtOrderTrackingDrawer.setVisibility(View.GONE);
                SetNavigationDrawer.txtGoOrdersDrawer.setVisibility(View.GONE);
            }
            SetNavigationDrawer.txtHomeDrawer.setVisibility(View.VISIBLE);
            SetNavigationDrawer.lstMenuPart1.setVisibility(View.VISIBLE);
            SetNavigationDrawer.lstMenuPart2.setVisibility(View.VISIBLE);
            if (MySettings.showFavorites) {
                SetNavigationDrawer.txtGoFavorites.setVisibility(View.VISIBLE);
            } else {
                SetNavigationDrawer.txtGoFavorites.setVisibility(View.GONE);
            }
            // Runs after the menu visibility above has been set and before the account entries are
            // hidden.
            SetNavigationDrawer.showControl();
            SetNavigationDrawer.txtShoppingCartDrawer.setVisibility(View.GONE);
            SetNavigationDrawer.txtProfileDrawer.setVisibility(View.GONE);
            SetNavigationDrawer.txtLogoutDrawer.setVisibility(View.GONE);
            SetNavigationDrawer.stateArrowDown = true;
            SetNavigationDrawer.imgArrowDropDownDrawer.startAnimation(SetNavigationDrawer.animDown);
        }
        //endregion
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
    //endregion


    //region Slider

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    //endregion


    public void checkUpdateApp() {
        // Cleared before the request is sent, so the check is not repeated in this process even if
        // the request fails.
        MySettings.isFirst = false;
        AsyncHttpClient c = new AsyncHttpClient();
        // Every request carries the shop id and device type as headers.
        c.addHeader("shopid", Urls.SHOP_ID);
        c.addHeader("device", Urls.DEVICE_TYPE);
        // The POST is sent with no body. The handler expects a JSON object with "version" and
        // "Link" strings and an optional "Mandatory" flag, which is false when missing.
        c.post("http://app-updates.example/Notification/Version?tid=4", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only status 200 is acted on.
                if (statusCode == 200) {
                    try {
                        PackageInfo pInfo;
                        // Reads the installed app's versionCode.
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        CurentVersion = pInfo.versionCode;

                        // A missing "version" or "Link" throws JSONException. The exception is
                        // printed and no dialog is shown.
                        final String version = response.getString("version");
                        final String Link = response.getString("Link");
                        boolean Mandatory = response.optBoolean("Mandatory");

                        try {
                            // A version that does not parse as an int is ignored silently. For
                            // example, a server version of 57 against an installed 56 opens the
                            // dialog, while 56 against 56 does nothing.
                            int versionApp = Integer.parseInt(version);
                            if (versionApp > CurentVersion) {
                                // The server link is relative and is appended to Urls.IMAGE.
                                DialogDl(Urls.IMAGE + Link, Mandatory);
                            }
                        } catch (Exception ignored) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled by back or outside touches, so it closes only
     * through its buttons or the download callbacks. When Mandatory is true the cancel button is
     * hidden, leaving download as the only action. The APK is always saved as G.DIR_APK + "1.apk",
     * replacing any earlier file with that name.
     */
    private void DialogDl(final String Link, final boolean Mandatory) {
        final Dialog dialog = new Dialog(this);
        final String name = G.DIR_APK + "1.apk";
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (SharedPanel.ReadLeftToRight()) {
            dialog.setContentView(R.layout.dialog_download_en);
        } else {
            dialog.setContentView(R.layout.dialog_download);
        }
        dialog.setCancelable(false);
        final TextView btnDl = (TextView) dialog.findViewById(R.id.btnDl);
        final TextView btnCnsl = (TextView) dialog.findViewById(R.id.btnCnsl);
        final ProgressBar prgDl = (ProgressBar) dialog.findViewById(R.id.prgDl);
        final TextView txtDownload = (TextView) dialog.findViewById(R.id.txtDownload);
        final TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsgDialogDownload);
        final TextView txtTitleDialogDownload = (TextView) dialog.findViewById(R.id.txtTitleDialogDownload);
        if (Mandatory) {
            btnCnsl.setVisibility(View.GONE);
            txtMsg.setText("لطفا نرم افزار را به نسخه جدید ، بروزرسانی نمایید.");
        }
        btnCnsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        btnDl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Once download starts, both buttons and the title are hidden and only the
                // progress bar and message remain.
                prgDl.setVisibility(View.VISIBLE);
                btnDl.setVisibility(View.GONE);
                btnCnsl.setVisibility(View.GONE);
                txtTitleDialogDownload.setVisibility(View.GONE);
                txtMsg.setText(G.context.getResources().getString(R.string.application_is_updated));
                // A new manager with DOWNLOAD_THREAD_POOL_SIZE threads is created for each click.
                downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
                Uri downloadUri = Uri.parse(Link);
                Uri destinationUri = Uri.parse(name);
                // The request carries G.cookie as the application cookie, uses the default retry
                // policy and high priority, and writes to the fixed destination path.
                DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                        .addCustomHeader("Cookie", ".AspNet.ApplicationCookie=" + G.cookie)
                        .setRetryPolicy(new DefaultRetryPolicy())
                        .setDestinationURI(destinationUri)
                        .setPriority(DownloadRequest.Priority.HIGH)
                        .setDownloadListener(new DownloadStatusListener() {
                            @Override
                            public void onDownloadComplete(int id) {
                                File apkFile = new File(G.DIR_APK + "1.apk");
                                // The file is deleted and an error shown unless it carries this
                                // app's package name and signatures. Only a file that passes
                                // reaches the installer below.
                                if (!isSignedLikeThisApp(apkFile.getAbsolutePath())) {
                                    apkFile.delete();
                                    ShowMessage.show("خطا در بروزرسانی");
                                    dialog.dismiss();
                                    dialog.cancel();
                                    return;
                                }
                                ShowMessage.show("فایل با موفقیت دانلود شد");
                                txtDownload.setText(G.context.getResources().getString(R.string.download_complete));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Hands the file to the system installer as a package archive.
                                // NEW_TASK lets the installer start from this callback.
                                intent.setDataAndType(Uri.fromFile(new File(G.DIR_APK + "1.apk")), "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                                dialog.cancel();

                            }
                            @Override
                            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                                // A failed download shows the error message and closes the dialog.
                                ShowMessage.show("خطا در بروزرسانی");
                                dialog.dismiss();
                                dialog.cancel();
                            }
                            @Override
                            public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                                // progress is a percentage. The text shows downloaded and total
                                // sizes, formatted by getBytesDownloaded.
                                prgDl.setProgress(progress);
                                txtDownload.setVisibility(View.VISIBLE);
                                txtDownload.setText(getBytesDownloaded(progress, totalBytes));
                            }
                        });
                downloadManager.add(downloadRequest);
            }
        });

        dialog.show();
    }

    /**
     * Returns false when the archive cannot be read, carries no signatures, names another package,
     * or the installed package cannot be found. Otherwise it compares both signature arrays with
     * Arrays.equals, which needs the same length, the same order and equal elements.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Downloaded bytes are derived from the percentage: bytesCompleted = progress * totalBytes /
     * 100. For 40 and 2500000 that is 1000000, giving "1.0/2.5MB". For 50 and 4000 it is 2000,
     * giving "2.0/4.0Kb". Below 1000 bytes the raw numbers are shown. The units are decimal, and
     * String.format uses the default locale, which decides the decimal separator.
     */
    public static String getBytesDownloaded(int progress, long totalBytes) {

        // progress is widened to long before the multiplication, so large files do not overflow
        // int here.
        long bytesCompleted = (progress * totalBytes) / 100;
        if (totalBytes >= 1000000) {
            return ("" + String.format("%.1f", (float) bytesCompleted / 1000000) + "/" + String.format("%.1f", (float) totalBytes / 1000000) + "MB");
        }
        if (totalBytes >= 1000) {
            return ("" + String.format("%.1f", (float) bytesCompleted / 1000) + "/" + String.format("%.1f", (float) totalBytes / 1000) + "Kb");

        } else {
            return ("" + bytesCompleted + "/" + totalBytes);
        }
    }

    /**
     * Measures the list itself once without constraints and treats that height as one row's
     * height. The result is row height times item count, plus one divider per item. For example,
     * 120, 5 items and a 2-pixel divider give 610. The list's layout is not changed.
     */
    public static int getListViewHeight(ExpandableHeightListView list) {
        ListAdapter adapter = list.getAdapter();
        list.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int elemetHight = list.getMeasuredHeight();
        return (elemetHight * (adapter.getCount())) + ((adapter.getCount()) * list.getDividerHeight());
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus one divider between
     * each pair of rows. Each row comes fresh from adapter.getView with no view to recycle. For
     * example, rows of 100, 120 and 80 with a 2-pixel divider give 300 + 4 = 304.
     */
    public static void getTotalHeightofListView(ExpandableHeightListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
            // Logs the running total after each row, tagged with that row's index.
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);

        // Asks for a new layout pass so the new height is applied.
        listView.requestLayout();

    }
}
