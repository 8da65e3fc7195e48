/*
 * Robolectric tests drive the shop app from its splash screen to the home screen, then check the
 * screens that its slider, shortcut grid, ads, group lists, action bar and navigation drawer open.
 * A stub server is started once for the class through AppRun. Each test starts from the settings
 * that settings() resets and ends with AppRun.settle(). Most tests first call home(), which waits
 * until the static views of HomeActivity and SetNavigationDrawer hold server data. Navigation is
 * checked in one of two ways: tap() takes the launched activity itself, while sent() only reads
 * the intents recorded by the shadow application.
 */
package ir.eltevan.app.chidane;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import ir.eltevan.app.chidane.activity.*;
import ir.eltevan.app.chidane.custom.TwoWayView;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.ItemDynamicListsHome;
import www.photonsec.ir.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Tests change these statics: the category fragment test sets mode 1, the companies test sets
     * mode 3, and the logged-in drawer test adds a pin. Resetting them here means every test
     * starts in mode 2 with the category button shown and no pins.
     */
    @Before
    public void settings() {
        MySettings.ModeCategory_MainPage = 2;
        MySettings.showButtonListCategory = true;
        G.Pins.clear();
    }

    /**
     * The lists fill in asynchronously after the splash screen hands over, so all four conditions
     * are polled before the activity is returned. Returning earlier would let a test read empty or
     * null adapters.
     */
    static HomeActivity home() throws Exception {
        AppRun.launch(SplashScreenActivity.class);
        HomeActivity h = AppRun.next(HomeActivity.class, 20000);
        until(() -> HomeActivity.lstAds.getAdapter() != null && HomeActivity.grdMain.getAdapter() != null
                && HomeActivity.lnrContentListHome.getChildCount() > 0 && SetNavigationDrawer.lstMenuPart2.getAdapter() != null);
        return h;
    }

    static void until(java.util.concurrent.Callable<Boolean> ok) throws Exception {
        // The condition is polled at most 100 times, with AppRun.run(150) between polls, which
        // gives about 100 × 150 = 15000 ms of run time.
        for (int i = 0; i < 100 && !ok.call(); i++) AppRun.run(150);
        // The condition is evaluated once more, so one that turns true during the last run still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", ok.call());
    }

    static <T extends android.app.Activity> T tap(View v, Class<T> target) throws Exception {
        // performClick returns true only when a click listener is set, so a row or button without
        // a handler fails here instead of timing out in AppRun.next.
        assertTrue(v.performClick());
        return AppRun.next(target, 10000);
    }

    /**
     * Unlike tap(), this never builds the target activity; it only finds the intent that starts
     * it. A null view means the caller has already made the gesture, for example with press().
     */
    static Intent sent(View v, Class<?> target) throws Exception {
        if (v != null) assertTrue(v.performClick());
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // An intent for some other class is dropped and the next one is read at once; time is
        // advanced only when the queue is empty. Dropped intents also count toward the 150 passes.
        for (int n = 0; n < 150; n++) {
            Intent i = app.getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) return i;
            if (i == null) AppRun.run(100);
        }
        throw new AssertionError("no intent for " + target.getSimpleName());
    }

    /**
     * Reads the private mQueue of the SuperToasts manager singleton through reflection and peeks
     * at the toast at its head. It returns "" when nothing is queued, so the string comparisons in
     * until() and assertions never meet a null.
     */
    @SuppressWarnings("unchecked")
    static String toast() throws Exception {
        Class<?> m = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
        java.lang.reflect.Method gi = m.getDeclaredMethod("getInstance");
        java.lang.reflect.Field q = m.getDeclaredField("mQueue");
        gi.setAccessible(true);
        q.setAccessible(true);
        com.github.johnpersano.supertoasts.SuperToast t = ((java.util.Queue<com.github.johnpersano.supertoasts.SuperToast>) q.get(gi.invoke(null))).peek();
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Each call builds a new row with no recycled view, so the click goes through the listeners
     * the adapter sets in getView rather than through an on-screen child.
     */
    static View row(android.widget.AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void homeShowsServerListsAndRowsOpenProducts() throws Exception {
        home();
        // These counts come from the stub server's home data: 3 slides, 6 shortcuts and 3 ads.
        assertEquals(3, G.item_slider_home.size());
        assertEquals(6, HomeActivity.grdMain.getAdapter().getCount());
        assertEquals(3, HomeActivity.lstAds.getAdapter().getCount());
        // The first ad's image is loaded asynchronously, so the test polls until its drawable has
        // been replaced by a GifAnimationDrawable.
        until(() -> ((android.widget.ImageView) row(HomeActivity.lstAds, 0).findViewById(R.id.imgAds)).getDrawable() instanceof ir.eltevan.app.chidane.custom.GifAnimationDrawable);
        // The first block in the top grid is the timed offers block. Its child 1 is the horizontal
        // product list, and the first child of its child 0 holds the countdown fields.
        ViewGroup first = (ViewGroup) HomeActivity.lnrGridMainHome.getChildAt(0);
        TwoWayView offers = (TwoWayView) first.getChildAt(1);
        until(() -> offers.getAdapter() != null);
        assertEquals(3, offers.getAdapter().getCount());
        ViewGroup clock = (ViewGroup) ((ViewGroup) first.getChildAt(0)).getChildAt(0);
        // The hour field counts total hours without wrapping at 24; the other timed test reads 26
        // hours in the same field. The regex allows any value from 70 to 76.
        assertTrue(((TextView) clock.getChildAt(0)).getText().toString().matches("7[0-6]"));
        assertTrue(((TextView) clock.getChildAt(4)).getText().toString().matches("[0-5][0-9]"));
        // In the group area, child 0 is a group's header and child 1 its product row. Header child
        // 2 holds the group title, which is checked below.
        TwoWayView arrivals = (TwoWayView) HomeActivity.lnrContentListHome.getChildAt(1);
        until(() -> arrivals.getAdapter() != null);
        assertEquals(3, arrivals.getAdapter().getCount());
        assertEquals("New arrivals", ((TextView) ((ViewGroup) HomeActivity.lnrContentListHome.getChildAt(0)).getChildAt(2)).getText().toString());

        SingleProductActivity p = tap(offers.getAdapter().getView(0, null, offers), SingleProductActivity.class);
        assertEquals(104, p.getIntent().getIntExtra("IdProduct", 0));
    }

    /**
     * Header children, as used here: 0 is the countdown, 1 the full-list button and 2 the title.
     */
    @Test
    public void groupFullListButtonOpensListAndCountdownShowsTimeLeft() throws Exception {
        home();
        Button full = (Button) ((ViewGroup) HomeActivity.lnrContentListHome.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, full.getVisibility());
        ListProductActivity l = tap(full, ListProductActivity.class);
        assertEquals(2, l.getIntent().getIntExtra("IdParentProduct", 0));
        assertTrue(l.getIntent().getBooleanExtra("IsList", false));

        ItemDynamicListsHome item = new ItemDynamicListsHome();
        item.id = 1;
        item.name = "Timed";
        // The expiry is now + 26 h + 5 min + 30 s, formatted in local time with no zone. After the
        // 1500 ms run the countdown must read 26 hours and 05 minutes; the 30 s margin keeps the
        // minutes at 05 even after that elapsed time.
        item.expire = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 26 * 3600_000L + 5 * 60_000L + 30_000L));
        // The child count is taken before createListview, so the new header is the child at index
        // n.
        int n = HomeActivity.lnrContentListHome.getChildCount();
        HomeActivity.createListview(item, 1);
        ViewGroup header = (ViewGroup) HomeActivity.lnrContentListHome.getChildAt(n);
        AppRun.run(1500);
        ViewGroup clock = (ViewGroup) header.getChildAt(0);
        assertEquals(View.VISIBLE, clock.getVisibility());
        // For this timed item the full-list button is GONE, whereas the server's group above shows
        // it.
        assertEquals(View.GONE, header.getChildAt(1).getVisibility());
        assertEquals("26", ((TextView) clock.getChildAt(0)).getText().toString());
        assertEquals("05", ((TextView) clock.getChildAt(2)).getText().toString());
    }

    @Test
    public void slidesShortcutsAndAdsFollowTheirLinkType() throws Exception {
        home();
        // Passing false skips the animation, so getCurrentSlider returns the first slide at once.
        HomeActivity.sliderMainActivity.setCurrentPosition(0, false);
        SingleProductActivity p = tap(HomeActivity.sliderMainActivity.getCurrentSlider().getView(), SingleProductActivity.class);
        assertEquals(101, p.getIntent().getIntExtra("IdProduct", 0));

        CategoryActivity c = tap(row(HomeActivity.grdMain, 5), CategoryActivity.class);
        assertEquals(21, c.getIntent().getIntExtra("IdParent", 0));
        sent(row(HomeActivity.grdMain, 4), NewsActivity.class);
        // With numFaqc set to 2, shortcut 2 leads to FaqCategoryActivity; the guest drawer test
        // sets it to 0 and expects FaqActivity instead.
        MySettings.numFaqc = 2;
        sent(row(HomeActivity.grdMain, 2), FaqCategoryActivity.class);
        // A default of -1 tells a missing ParentId extra apart from the expected 0.
        assertEquals(0, sent(row(HomeActivity.grdMain, 3), BlogPostsActivity.class).getIntExtra("ParentId", -1));
        sent(row(HomeActivity.grdMain, 0), MessagesActivity.class);

        sent(row(HomeActivity.lstAds, 2), PollActivity.class);
        ListProductActivity l = tap(row(HomeActivity.lstAds, 1), ListProductActivity.class);
        assertEquals("Special offers", l.getTitle().toString());
    }

    @Test
    public void roomShortcutNeedsLogin() throws Exception {
        home();
        // A guest's tap on the room shortcut starts no screen; the only visible result is the
        // not-logged-in toast.
        row(HomeActivity.grdMain, 1).performClick();
        until(() -> toast().equals(G.context.getString(R.string.notLoginError)));
    }

    @Test
    public void categoryButtonOpensAllCategories() throws Exception {
        HomeActivity h = home();
        View b = h.findViewById(R.id.lnrListCategoryMainActivity);
        assertEquals(View.VISIBLE, b.getVisibility());
        // This view is reached with raw touch events, not performClick.
        press(b);
        AppRun.next(AllCategoriesActivity.class, 10000);
    }

    /**
     * Sends ACTION_DOWN and then ACTION_UP at point (1,1) with one shared timestamp, so the view
     * sees a complete touch gesture through dispatchTouchEvent.
     */
    static void press(View b) {
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void categoryFragmentRootWithChildrenOpensTabs() throws Exception {
        // Mode 1 replaces the shortcut grid with the category fragment, whose first fragment view
        // is a RecyclerView of 3 root categories.
        MySettings.ModeCategory_MainPage = 1;
        HomeActivity h = home();
        assertEquals(View.VISIBLE, h.findViewById(R.id.frame_category_MainActivity).getVisibility());
        RecyclerView r = (RecyclerView) h.getSupportFragmentManager().getFragments().get(0).getView();
        until(() -> r.getAdapter() != null && r.getAdapter().getItemCount() == 3);
        // A holder of view type 0 is created and bound to position 2 by hand, so the click does
        // not depend on the RecyclerView having laid out its rows.
        RecyclerView.ViewHolder vh = r.getAdapter().createViewHolder(r, 0);
        r.getAdapter().bindViewHolder(vh, 2);
        vh.itemView.performClick();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // The recorded intent is written to a Parcel and read back before the activity is built.
        // This checks that its extras survive parcelling, as they would when crossing processes.
        // setDataPosition(0) rewinds the Parcel so the read starts at the first byte.
        sent(null, AllCategoryActivity2.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AllCategoryActivity2 tabs = org.robolectric.Robolectric.buildActivity(AllCategoryActivity2.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // The chosen root has children, and each child becomes one tab: 2 here.
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** A retry after a failed load that showed the cached groups lists each group once. */
    @Test
    public void groupsRetryAfterCachedFallbackListsThemOnce() throws Exception {
        home();
        // These counts are taken before the failing load so that the checks after the retry can
        // compare against them.
        int lists = G.item_dynamic_lists_home.size(), rows = HomeActivity.lnrContentListHome.getChildCount(), top = HomeActivity.lnrGridMainHome.getChildCount();
        // The current snackbar is remembered so the wait below can detect a new one, not one left
        // over from loading the home screen.
        com.nispok.snackbar.Snackbar before = com.nispok.snackbar.SnackbarManager.getCurrentSnackbar();
        // With the server down, GetDynamicListsHome fails, falls back to the cached groups and
        // shows a snackbar with a retry action. The finally block restarts the server even if the
        // wait times out, so later tests still have it.
        AppRun.stopServer();
        try {
            new ir.eltevan.app.chidane.getjson.GetDynamicListsHome(0);
            until(() -> com.nispok.snackbar.SnackbarManager.getCurrentSnackbar() != before);
        } finally {
            AppRun.startServer();
        }
        // The snackbar's action view is clicked to trigger the retry. The retry must replace the
        // groups, not add to them, so all three counts stay unchanged.
        com.nispok.snackbar.SnackbarManager.getCurrentSnackbar().findViewById(R.id.sb__action).performClick();
        AppRun.run(3000);
        assertEquals(lists, G.item_dynamic_lists_home.size());
        assertEquals(rows, HomeActivity.lnrContentListHome.getChildCount());
        assertEquals(top, HomeActivity.lnrGridMainHome.getChildCount());
    }

    @Test
    public void companiesButtonOpensCompanies() throws Exception {
        // Mode 3 shows the companies button instead of the category views.
        MySettings.ModeCategory_MainPage = 3;
        HomeActivity h = home();
        tap(h.findViewById(R.id.showCompaniesBtn), DistributionCompanyActivity.class);
    }

    @Test
    public void actionBarOpensSearchCartAndDrawer() throws Exception {
        // AppRun.show is applied to the home activity before the action bar is used.
        HomeActivity h = AppRun.show(home());
        assertEquals(View.VISIBLE, SetActionBar.imgLogoAction.getVisibility());
        h.getSupportActionBar().getCustomView().findViewById(R.id.imgMenuAction).performClick();
        // Ten 100 ms steps, each followed by a draw of the window, give the drawer time to slide
        // open before isDrawerVisible is read.
        for (int i = 0; i < 10; i++) {
            AppRun.run(100);
            h.getWindow().getDecorView().draw(new android.graphics.Canvas());
        }
        assertTrue(SetNavigationDrawer.drawerLayout.isDrawerVisible(android.view.Gravity.RIGHT));
        tap(SetActionBar.imgSearchAction, SearchActivity.class);
        tap(SetActionBar.imgShoppingCartAction, ShoppingCartActivity.class);
    }

    @Test
    public void guestDrawerEntriesOpenTheirScreens() throws Exception {
        home();
        // With numFaqc at 0, the drawer's FAQ entry goes to FaqActivity rather than to
        // FaqCategoryActivity.
        MySettings.numFaqc = 0;
        sent(SetNavigationDrawer.lnrLoginDrawer, WelcomeActivity.class);
        sent(SetNavigationDrawer.txtGoNewsDrawer, NewsActivity.class);
        sent(SetNavigationDrawer.txtGoFaq, FaqActivity.class);
        sent(SetNavigationDrawer.txtGoBlogDrawer, BlogPostsActivity.class);
        sent(SetNavigationDrawer.txtContactDrawer, AboutActivity.class);
        sent(SetNavigationDrawer.txtSettingsDrawer, SettingsActivity.class);
        sent(SetNavigationDrawer.txtGoBrands, BrandsActivity.class);
        // The category list and home entries are driven with press() and then found with
        // sent(null, …), because press() does not click.
        press(SetNavigationDrawer.txtListCategoryDrawer);
        sent(null, AllCategoriesActivity.class);
        press(SetNavigationDrawer.txtHomeDrawer);
        sent(null, HomeActivity.class);
        sent(SetNavigationDrawer.txtVideoDrawer, ShopGalleryGroupActivity.class);
        sent(SetNavigationDrawer.txtMessagesDrawer, MessagesActivity.class);
        assertEquals(1, sent(row(SetNavigationDrawer.lstMenuPart1, 0), ListProductActivity.class).getIntExtra("IdParentProduct", 0));
    }

    @Test
    public void loggedInDrawerShowsAccountAndMessageBadge() throws Exception {
        // The login state, user fields, notification count and a pin are written before home() so
        // that the drawer is built as if for a logged-in user.
        SharedPanel.WriteStateLogin(true);
        SharedPanel.Write("User", "UserName", "ali");
        SharedPanel.Write("User", "Password", "123456");
        SharedPanel.Write("User", "FirstName", "Ali");
        SharedPanel.WriteStatusNotification(false);
        SharedPanel.writeCountNotification(4);
        G.Pins.add(new ir.eltevan.app.chidane.Models.OrderProductPin());
        home();
        assertEquals("Ali", SetNavigationDrawer.txtUserNameDrawer.getText().toString());
        assertEquals("4", SetNavigationDrawer.badge.getText().toString());
        // The checks after each click show that lnrLoginDrawer switches the drawer between the
        // account entries and the general ones. The third click is needed to bring back the
        // account entries before logging out.
        SetNavigationDrawer.lnrLoginDrawer.performClick();
        assertEquals(View.VISIBLE, SetNavigationDrawer.txtProfileDrawer.getVisibility());
        sent(SetNavigationDrawer.txtProfileDrawer, ProfileActivity.class);
        sent(SetNavigationDrawer.txtShoppingCartDrawer, ShoppingCartActivity.class);
        SetNavigationDrawer.lnrLoginDrawer.performClick();
        assertEquals(View.VISIBLE, SetNavigationDrawer.txtGoFaq.getVisibility());
        SetNavigationDrawer.lnrLoginDrawer.performClick();
        SetNavigationDrawer.txtLogoutDrawer.performClick();
        // Logging out clears the stored login state and puts the guest's login and blog entries
        // back in the drawer.
        assertFalse(SharedPanel.ReadStateLogin());
        assertEquals(View.VISIBLE, SetNavigationDrawer.txtLoginDrawer.getVisibility());
        assertEquals(View.VISIBLE, SetNavigationDrawer.txtGoBlogDrawer.getVisibility());
    }

    @Test
    public void contentMenusOpenChildrenPagesAndNoAccess() throws Exception {
        home();
        ListView menus = SetNavigationDrawer.lstMenuPart2;
        // The stub server sends 4 content menus. In order, they lead to a web page, a list of
        // child pages, a category, and one entry that is not used here.
        assertEquals(4, menus.getAdapter().getCount());
        WebViewMenuActivity about = tap(row(menus, 0), WebViewMenuActivity.class);
        assertEquals("About us", about.getTitle().toString());
        ListMenuActivity guides = tap(row(menus, 1), ListMenuActivity.class);
        ListView children = guides.findViewById(R.id.lstChildMenu);
        until(() -> children.getAdapter() != null && children.getAdapter().getCount() == 2);
        WebViewMenuActivity page = tap(row(children, 0), WebViewMenuActivity.class);
        assertEquals("<p>Measure your chest.</p>", page.getIntent().getStringExtra("Content"));
        // The second child page is one the guest may not read, so the web view screen shows its
        // no-access text.
        WebViewMenuActivity locked = tap(row(children, 1), WebViewMenuActivity.class);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.txtNoAccessWebView).getVisibility());
        tap(row(menus, 2), CategoryActivity.class);
    }

    @Test
    public void webViewShowsUrlOrHtml() throws Exception {
        home();
        Intent i = new Intent(G.context, WebViewActivity.class).putExtra("TypeHtml", "Page").putExtra("Content", "store.example/about").putExtra("StateUrl", true);
        WebViewActivity w = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertEquals("http://store.example/about", Shadows.shadowOf((android.webkit.WebView) w.findViewById(R.id.webViewContent)).getLastLoadedUrl());
        i = new Intent(G.context, WebViewActivity.class).putExtra("TypeHtml", "Page").putExtra("Content", "<b>x</b>");
        w = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertEquals("<b>x</b>", Shadows.shadowOf((android.webkit.WebView) w.findViewById(R.id.webViewContent)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsIt() throws Exception {
        // The installed versionCode is set to 0 so that the version reported by the server counts
        // as newer and the update dialog is shown.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        home();
        until(() -> updateDialog() != null);
        assertFalse(MySettings.isFirst);
        updateDialog().findViewById(R.id.btnDl).performClick();
        // The stub server answers the APK request, as its log shows, yet the download still ends
        // with this error toast.
        until(() -> "خطا در بروزرسانی".equals(toast()));
        String log = new String(Files.readAllBytes(Paths.get(AppRun.BUILD, "stub-server.log")));
        assertTrue(log.contains("GET /upload/app.apk 200"));
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        home();
        AppRun.run(1000);
        assertNull(updateDialog());
    }

    static android.app.Dialog updateDialog() {
        // Returns the first shown dialog that contains the download button, or null when no such
        // dialog has been shown.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.btnDl) != null) return d;
        return null;
    }

    @Test
    public void offlineStartOpensHomeOnlyOnceTheShopWasRead() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        home();
        // This preferences file, named from the shop id, appears once the shop's data has been
        // read. The offline start below is only expected to open the home screen after that has
        // happened.
        java.io.File direction = new java.io.File(G.context.getApplicationInfo().dataDir, "shared_prefs/" + ir.eltevan.app.chidane.library.Urls.SHOP_ID + "LEFT_TO_RIGHT.xml");
        until(direction::exists);
        AppRun.settle();
        // Clearing the active network and stopping the server make the next splash launch go
        // offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.stopServer();
        try {
            AppRun.launch(SplashScreenActivity.class);
            org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
            HomeActivity last = null;
            int homes = 0;
            // The loop keeps running in 100 ms steps until 12 s of real time pass with no new
            // HomeActivity intent, because each new home resets the deadline. A second home
            // arriving within that window is therefore counted.
            for (long quiet = System.currentTimeMillis() + 12000; System.currentTimeMillis() < quiet; AppRun.run(100)) {
                for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
                    // Going offline after the shop has been read must never lead to the
                    // no-connection screen.
                    assertNotEquals(NoConnectionActivity.class.getName(), i.getComponent().getClassName());
                    if (!i.getComponent().getClassName().equals(HomeActivity.class.getName())) continue;
                    last = AppRun.show(org.robolectric.Robolectric.buildActivity(HomeActivity.class, i).setup().get());
                    homes++;
                    quiet = System.currentTimeMillis() + 12000;
                }
            }
            assertEquals(1, homes);
            assertFalse(last.isFinishing());
            // The home lists are rebuilt from the cache: 6 shortcuts, 3 slides and 2 groups, with
            // one header and one product row for the group area.
            assertEquals(6, G.item_shortcut_home.size());
            assertEquals(3, G.item_slider_home.size());
            assertEquals(2, G.item_dynamic_lists_home.size());
            assertEquals(2, HomeActivity.lnrContentListHome.getChildCount());
        } finally {
            AppRun.startServer();
        }

        AppRun.launch(SplashScreenActivity.class);
        // The intent the online splash sends to HomeActivity is captured and reused after the
        // shop's preferences file is deleted. HomeActivity must then finish in onCreate and send
        // the user to NoConnectionActivity.
        Intent toHome = sent(null, HomeActivity.class);
        G.context.deleteSharedPreferences(ir.eltevan.app.chidane.library.Urls.SHOP_ID + "LEFT_TO_RIGHT");
        assertTrue(org.robolectric.Robolectric.buildActivity(HomeActivity.class, toHome).create().get().isFinishing());
        sent(null, NoConnectionActivity.class);
    }
}
