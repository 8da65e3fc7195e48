/*
 * Main mall screen: it loads the mall's shop groups and shows them as tabs in a ViewPager, with a
 * home page always placed last. getGroupShop sends the saved login cookie, GetJson writes a
 * successful response to a cache file, and GetFromCard reads that file back into ReadJson, which
 * fills G's two group lists and builds the pager. When the device is offline or the request fails,
 * an existing cache file is rendered instead, and a retry snackbar can start the fetch again. On
 * the first launch, checkUpdateApp compares the server's version with the installed versionCode
 * and may offer an APK download, which is installed only if its signature matches.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.viewpagerindicator.TabPageIndicator;

import ir.eltevan.app.chidane.adapter.SetMenuPart1Mall;
import ir.eltevan.app.chidane.adapter.SetMenuPart2Mall;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.NotificationServiceMall;
import ir.eltevan.app.chidane.library.SetActionBarMall;
import ir.eltevan.app.chidane.library.SetNavigationDrawerMall;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemShopGroupList;
import ir.eltevan.app.chidane.service.ItemShopGroupTab;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class MallMainActivity extends AppCompatActivity {

    /**
     * Static so that setupViewPager and its page-change listener use the same pager. It is
     * assigned in onCreate and made visible only after the first group list is rendered.
     */
    public static ViewPager viewpagerMainMall;
    /**
     * Holds the latest shop group array from a successful fetch. GetJson writes this field to the
     * cache, not the array passed to execute.
     */
    JSONArray ResponseJson;
    /**
     * Name of the shop group cache file under G.DIR_FILE_JSON. Every render of the group list
     * reads this file back through GetFromCard.
     */
    private String SdPath;
    /**
     * Filled in by checkUpdateApp with the installed versionCode just before it is compared with
     * the server's version.
     */
    public static  int CurentVersion;

    public static final int PICK_FOLDER_RESULT_CODE = 0;
    /**
     * A new manager is created and stored here each time the download button is pressed, replacing
     * any earlier one.
     */
    private static ThinDownloadManager downloadManager;
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;


    @Override
    protected void onResume() {
        // Back from a shop: the mall's id and folders again, and its own lower menu.
        Urls.SHOP_ID = Urls.SHOP_ID_MALL;
        new G();

        ActionBar actionBar = getSupportActionBar();
        DrawerLayout NavigationLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        new SetActionBarMall(this, actionBar, NavigationLayout);
        new SetNavigationDrawerMall(this, NavigationLayout);
        new SetMenuPart2Mall();

        // Set again on resume because showSnackBar and the fetch callbacks show their UI on
        // G.currentActivity, which another screen may have replaced while this one was paused.
        G.currentActivity = this;

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_mall_main);

        G.setLocale("fa");

        G.currentActivity = this;

        viewpagerMainMall = (ViewPager) findViewById(R.id.viewpagerMainMall);

        SdPath = "ShopGroupMain.dll";

        startService(new Intent(G.context, NotificationServiceMall.class));

        // The progress started here is ended by CustomProgress.Stop, either in ReadJson once the
        // groups are rendered or in showSnackBar when loading fails.
        CustomProgress s = new CustomProgress();

        getGroupShop();


        // The update check runs only while MySettings.isFirst is set. checkUpdateApp clears the
        // flag before sending its request, so recreating this activity does not ask again.
        if (MySettings.isFirst) {
            checkUpdateApp();
        }

    }

    public void checkUpdateApp() {
        // The flag is cleared before the request, so a failed or ignored response is not retried.
        MySettings.isFirst = false;
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("shopid", Urls.SHOP_ID_MALL);
        client.post("http://mall-server.example/Notification/Version?tid=4", new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                if (statusCode == 200) {
                    try {

                        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        CurentVersion = pinfo.versionCode;
                        // Both keys are required. If either is missing, a JSONException is thrown
                        // and logged, and no dialog is shown.
                        String version = response.getString("version");
                        String Link = response.getString("Link");

                        try {
                            // Example: server version "42" against installed versionCode 40 opens
                            // the dialog for Urls.IMAGE + Link. "42" against 42 shows nothing, and
                            // so does a value that fails parseInt.
                            int ver = Integer.parseInt(version);
                            if (ver > CurentVersion) {
                                DialogDl(Urls.IMAGE + Link);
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
     * Builds a dialog that the user cannot dismiss with back. Pressing download replaces the
     * buttons with a progress bar and fetches the APK to G.DIR_APK + "1.apk". Only a download
     * whose signature matches the installed app is handed to the package installer; every other
     * outcome shows an error and closes the dialog.
     */
    private void DialogDl(final String link) {
        final Dialog dialog = new Dialog(this);
        final String name = G.DIR_APK + "1" + ".apk";
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The left-to-right setting picks one of the two layouts, so both must define every view
        // id looked up below.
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

        btnCnsl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        btnDl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                prgDl.setVisibility(View.VISIBLE);
                btnDl.setVisibility(View.GONE);
                btnCnsl.setVisibility(View.GONE);
                txtTitleDialogDownload.setVisibility(View.GONE);
                txtMsg.setText(G.context.getResources().getString(R.string.application_is_updated));

                // The pool allows four threads, but only one request is added per press.
                downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);

                Uri downloadUri = Uri.parse(link);
                Uri destinationUri = Uri.parse(name);

                // The saved login value is sent as a raw Cookie header. It is the same value that
                // getGroupShop places in its cookie store.
                DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                        .addCustomHeader("Cookie", ".AspNet.ApplicationCookie=" + G.cookie)
                        .setRetryPolicy(new DefaultRetryPolicy())
                        .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                        .setDownloadListener(new DownloadStatusListener() {
                            @Override
                            public void onDownloadComplete(int id) {
                                // This path must match the name given as the destination. A file
                                // that fails the check is deleted, so it is never passed to the
                                // installer.
                                File apkFile = new File(G.DIR_APK + "1.apk");
                                if (!hasSameSignature(apkFile.getPath())) {
                                    apkFile.delete();
                                    ShowMessage.show("خطا در بروزرسانی");
                                    dialog.dismiss();
                                    dialog.cancel();
                                    return;
                                }
                                ShowMessage.show("فایل با موفقیت دانلود شد");
                                txtDownload.setText(G.context.getResources().getString(R.string.download_complete));
                                // The installer is started with a file Uri built from the same
                                // path that was just verified.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(G.DIR_APK + "1.apk")),
                                        "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                                dialog.cancel();
                            }

                            @Override
                            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                                ShowMessage.show("خطا در بروزرسانی");
                                dialog.dismiss();
                                dialog.cancel();
                            }

                            @Override
                            public void onProgress(int id, long totalBytes, long downlaodedBytes,
                                                   int progress) {
                                // progress is a percentage. getBytesDownloaded turns it into a
                                // label of the form "done/total" with a unit.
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
     * Accepts the APK only if it parses, declares this app's package name, and carries signatures
     * equal to the installed app's, element by element and in order. A parse failure, missing
     * signatures or a failed lookup all return false.
     */
    private boolean hasSameSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Rebuilds the downloaded amount from the percentage, so the label moves in whole-percent
     * steps. Example: 50 percent of 1,200,000 bytes gives 600,000, shown as "0.6/1.2MB". 20
     * percent of 4,500 gives 900, shown as "0.9/4.5Kb". 40 percent of 500 gives "200/500".
     */
    public static String getBytesDownloaded(int progress, long totalBytes) {
        //Greater than 1 MB
        long bytesCompleted = (progress * totalBytes) / 100;
        // The unit thresholds are decimal, powers of 1000 rather than 1024.
        if (totalBytes >= 1000000) {
            return (String.format("%.1f", (float) bytesCompleted / 1000000)) + "/" + (String.format("%.1f", (float) totalBytes / 1000000)) + "MB";
        }
        if (totalBytes >= 1000) {
            return (String.format("%.1f", (float) bytesCompleted / (float) 1000)) + "/" + (String.format("%.1f", (float) totalBytes / 1000)) + "Kb";

        } else {
            return bytesCompleted + "/" + totalBytes;
        }
    }


    /**
     * Fetches the shop groups using the saved login cookie. Results always reach the screen
     * through the cache file: a success writes the file and reads it back, while an offline start
     * or a failure reads an existing copy.
     */
    public void getGroupShop() {

        // The login value is also kept in G.cookie, so DialogDl can send the same cookie with the
        // APK download.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // The cookie is scoped to the server's domain and root path so the store attaches it to
        // this request.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("mall-server.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID_MALL);
        client.get("https://mall-server.example/api/ShopGroup", new JsonHttpResponseHandler() {
            File file = new File(G.DIR_FILE_JSON + SdPath);

            @Override
            public void onStart() {

                // When a cache exists and the device is offline, the cached groups are rendered as
                // soon as the request starts. The request still runs, and its failure handler
                // follows.
                if (file.exists())

                    if (!G.checkOnlineState()) {
                        GetFromCard(SdPath);
                    }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                super.onSuccess(statusCode, headers, response);

                // Stored on the activity because GetJson's background step reads this field.
                ResponseJson = response;

                GetJson n = new GetJson();
                n.execute(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                File file = new File(G.DIR_FILE_JSON + SdPath);

                // The single & evaluates both checks. The cache is rendered here only while the
                // device reports itself online; offline failures rely on the copy already shown in
                // onStart.
                if (file.exists() & G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }

                // The retry bar appears whenever the device is online, with or without a cache.
                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);

                if (file.exists() & G.checkOnlineState()) {
                    GetFromCard(SdPath);
                }

                if (G.checkOnlineState()) {
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                File file = new File(G.DIR_FILE_JSON + SdPath);

                // In this overload the retry bar appears only when a cache exists and the device
                // is online, unlike in the two overloads above.
                if (file.exists() & G.checkOnlineState()) {
                    GetFromCard(SdPath);
                    showSnackBar(G.currentActivity.getWindow().getDecorView());
                }

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }


        });
    }

    /**
     * Reads the cached text and renders it through ReadJson. Malformed JSON is logged and leaves
     * the screen as it was.
     */
    private void GetFromCard(String FileName) {
        try {
            File file = new File(G.DIR_FILE_JSON + FileName);

            String response = G.readFile(file);
            JSONArray jsonObject;
            jsonObject = new JSONArray(response);
            ReadJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties both global lists and refills them, so a repeated load never duplicates groups. The
     * pager and the first menu part are then rebuilt from the new tab list.
     */
    private void ReadJson(JSONArray response) {

        G.item_shop_group_list.clear();
        G.item_shop_group_tab.clear();

        try {
            for (int i = 0; i < response.length(); i++) {

                JSONObject item = response.getJSONObject(i);
                // These string keys are required. A missing key throws and ends the loop.
                String Name = item.getString("Name");
                String Description = item.getString("Description");
                String PicLink = item.getString("PicLink");
                String Link = item.getString("Link");
                String ShopName = item.getString("ShopName");
                String Color1 = item.getString("Color1");
                String Color2 = item.getString("Color2");
                String ShopId = item.getString("ShopId");

                int LinkType = item.optInt("LinkType", 0);
                int Id = item.optInt("Id", 0);
                int LangId = item.optInt("LangId", 0);
                boolean IsTab = item.optBoolean("IsTab", false);
                int SubsetCount = item.optInt("SubsetCount", 0);

                // A JSON null arrives here as the text "null". A null color, or one shorter than
                // six characters, is replaced by a fixed default written without a '#'.
                if (Color1.equals("null") || Color1.length() < 6)
                    Color1 = "aaaaaa";

                if (Color2.equals("null") || Color2.length() < 6)
                    Color2 = "dddddd";

                // Example: a non-tab group with a picture, LinkType 4 and SubsetCount 3 becomes
                // type 5. With SubsetCount 1 it becomes type 6. Tabs, groups without a picture,
                // and other types keep their value.
                if (!IsTab && !PicLink.equals("null") && LinkType == 4 && SubsetCount > 1)
                    LinkType = 5;
                else if (!IsTab && !PicLink.equals("null") && LinkType == 4 && SubsetCount == 1)
                    LinkType = 6;

                // Two objects carry the same values because the tab list and the list list hold
                // different item types.
                ItemShopGroupTab task = new ItemShopGroupTab();
                ItemShopGroupList task1 = new ItemShopGroupList();

                task.name = Name;
                task.link = Link;
                task.pic_link = Urls.IMAGE + PicLink;
                task.description = Description;
                task.id = Id;
                task.lang_id = LangId;
                task.is_tab = IsTab;
                task.link_type = LinkType;
                task.sub_set_count = SubsetCount;
                task.color1 = Color1;
                task.color2 = Color2;
                task.shop_id = ShopId;

                task1.name = Name;
                task1.link = Link;
                task1.pic_link = Urls.IMAGE + PicLink;
                task1.description = Description;
                task1.id = Id;
                task1.lang_id = LangId;
                task1.is_tab = IsTab;
                task1.link_type = LinkType;
                task1.sub_set_count = SubsetCount;
                task1.color1 = Color1;
                task1.color2 = Color2;
                task1.shop_id = ShopId;

                // Groups with no subsets are dropped. The rest go to the tab list or the list list
                // according to IsTab.
                if (SubsetCount > 0) {
                    if (IsTab) {
                        G.item_shop_group_tab.add(task);
                    } else {
                        G.item_shop_group_list.add(task1);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These steps run even after a parse error, so the progress is always stopped and the
        // pager is always rebuilt.
        CustomProgress.Stop();
        setupViewPager(viewpagerMainMall, G.item_shop_group_tab);

        new SetMenuPart1Mall();
    }

    /**
     * Ends the loading progress and shows an indefinite connection error bar with a refresh
     * action, which starts getGroupShop again.
     */
    public void showSnackBar(View view) {


        CustomProgress.Stop();


        Snackbar snackbar = Snackbar
                .with(G.context)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .text(G.context.getResources().getString(R.string.error_connecting_to_the_internet)) // text to display
                .actionLabel(G.context.getResources().getString(R.string.refresh))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // Retry shows the progress again and clears only the tab list. ReadJson
                        // clears both lists when new data arrives.
                        CustomProgress s = new CustomProgress(G.currentActivity);
                        G.item_shop_group_tab.clear();
                        getGroupShop();
                    }
                });
        snackbar.setTextDirection(4);
        snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));
        snackbar.setLayoutDirection(1);
        // The left-to-right setting selects the third argument passed to SnackbarManager.
        boolean b = SharedPanel.ReadLeftToRight();
        if (b) {
            SnackbarManager.show(snackbar, G.currentActivity, 0);
        } else {
            SnackbarManager.show(snackbar, G.currentActivity, 1);
        }

    }

    /**
     * Adds one MallListShopFragment per tab group in list order, then the home fragment. The pager
     * opens on the home page, and selecting a tab notifies that tab's fragment.
     */
    public void setupViewPager(ViewPager viewPager, ArrayList<ItemShopGroupTab> task) {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < task.size(); i++) {
            ItemShopGroupTab group = task.get(i);
            if (group.is_tab == true)
                adapter.addFragment(new MallListShopFragment(), group.name);
        }
        // Home is always added last, so index count - 1 is home and the pager opens there.
        adapter.addFragment(new MallHomeFragment(), "خانه");
        viewPager.setAdapter(adapter);
        viewpagerMainMall.setVisibility(View.VISIBLE);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicatorMainMall);
        indicator.setViewPager(viewpagerMainMall);
        indicator.setCurrentItem(adapter.getCount() - 1);
        indicator.setVisibility(View.VISIBLE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions below the last one are tab fragments, which the cast relies on.
                // instantiateItem returns the fragment the adapter already holds for that
                // position.
                int a = viewpagerMainMall.getAdapter().getCount();
                if (position < a - 1) {
                    MallListShopFragment fragment = (MallListShopFragment) adapter.instantiateItem(viewPager, position);
                    if (fragment != null) {
                        fragment.fragmentBecameVisible();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Pages over fragments that are built in advance. addFragment grows both lists together, so
     * one position indexes both a fragment and its title.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Writes the latest response to the cache file off the UI thread, then renders from that file
     * on the UI thread.
     */
    private class GetJson extends AsyncTask<JSONArray, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(JSONArray... arg0) {

            // Writes ResponseJson and ignores the passed array. onSuccess sets both to the same
            // value before execute is called.
            G.createCacheFile(G.context, SdPath, ResponseJson.toString());

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs back on the UI thread, so ReadJson can update views after reading the file just
            // written.
            GetFromCard(SdPath);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
