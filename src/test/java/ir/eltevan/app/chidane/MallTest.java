/*
 * Robolectric tests cover the app's mall mode: the mall splash and home, entering a shop and
 * returning, the mall's drawer and action bar, category and shop lists, search across shops, the
 * shared mall cart and mall notifications. A stub server runs for the whole class. After each
 * test, backToShop settles pending work, sets SHOP_ID back to "1", clears isMall and constructs a
 * new G, so whatever G sets up starts again from shop 1. Several tests check G.DIR_FILE_JSON,
 * whose folder is named after the current shop id, to see which shop the app is in.
 */
package ir.eltevan.app.chidane;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.eltevan.app.chidane.service.ItemShopGroupList;
import www.photonsec.ir.R;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ir.eltevan.app.chidane.activity.*;
import ir.eltevan.app.chidane.library.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void backToShop() throws Exception {
        AppRun.settle();
        Urls.SHOP_ID = "1";
        MySettings.isMall = false;
        new G();
    }

    /**
     * After MallMainActivity is taken, 3000 ms more are run so the home fragment's server blocks
     * can load before the test reads them.
     */
    static MallMainActivity start() throws Exception {
        AppRun.launch(MallSplashScreenActivity.class);
        MallMainActivity main = AppRun.next(MallMainActivity.class, 20000);
        AppRun.run(3000);
        return main;
    }

    /**
     * The row is built without a recycled view and clicked. Unlike HomeTest.tap, the click result
     * is not checked, and no activity is waited for.
     */
    static void tap(AdapterView<?> list, int i) {
        list.getAdapter().getView(i, null, list).performClick();
    }

    @Test
    public void startShowsSplashThenMallHome() throws Exception {
        MallMainActivity main = start();
        AppRun.show(main);
        assertTrue(MySettings.isMall);
        // The mall splash background is checked by its ARGB colour, read back from its
        // ColorDrawable.
        assertEquals(0xfffafafa, ((ColorDrawable) MallSplashScreenActivity.lnrMainSplash.getBackground()).getColor());
        assertEquals("mallhost.example", SettingsMall.domain);
        assertEquals(2, MallMainActivity.viewpagerMainMall.getAdapter().getCount());
        // The mall's pager has 2 pages and opens on the second, index 1.
        assertEquals(1, MallMainActivity.viewpagerMainMall.getCurrentItem());
        // AppRun.overHttps is asked whether the ShopGroup request reached the stub over HTTPS.
        assertTrue(AppRun.overHttps("GET /api/ShopGroup "));
        assertEquals(11, MallHomeFragment.lnrContentHomeFragment.getChildCount());
        assertEquals(Urls.SHOP_ID_MALL, Urls.SHOP_ID);
        // In mall mode the shop id is the mall's, and JSON is cached under the folder named 100.
        assertEquals(G.DIR_SDCARD + "/.shopapp/100/.cache/dll/", G.DIR_FILE_JSON);
    }

    @Test
    public void offlineStartOpensTheMallHomeOnce() throws Exception {
        start();
        AppRun.settle();
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRun.stopServer();
        try {
            AppRun.launch(MallSplashScreenActivity.class);
            MallMainActivity last = null;
            int mains = 0;
            // Uses the same quiet-window loop as the offline home test: 12 s with no new
            // MallMainActivity intent ends the loop, and each new main activity resets the
            // deadline.
            for (long quiet = System.currentTimeMillis() + 12000; System.currentTimeMillis() < quiet; AppRun.run(100)) {
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (!i.getComponent().getClassName().equals(MallMainActivity.class.getName())) continue;
                    last = AppRun.show(Robolectric.buildActivity(MallMainActivity.class, i).setup().get());
                    mains++;
                    quiet = System.currentTimeMillis() + 12000;
                }
            }
            assertEquals(1, mains);
            assertFalse(last.isFinishing());
        } finally {
            AppRun.startServer();
        }
    }

    /** The contact screen opened from the mall's drawer shows the mall's text, phone and map point. */
    static void mallContact(MallMainActivity main) throws Exception {
        // getNextStartedActivity is read straight after each click, so each click here must start
        // exactly the intent being checked.
        main.findViewById(R.id.txtContactDrawerMall).performClick();
        AboutActivity about = AppRun.next(AboutActivity.class, 5000);
        assertTrue(shadowOf((android.webkit.WebView) about.findViewById(R.id.contact_webview)).getLastLoadDataWithBaseURL().data.contains("Sample Mall, Valiasr St."));
        about.findViewById(R.id.imgCallAbout).performClick();
        assertEquals("tel:09129999999", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        about.findViewById(R.id.imgGoMapActivity).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:35.70,51.40", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void backFromAShopTheMallHasItsOwnFoldersMenusAndContact() throws Exception {
        MallMainActivity main = start();
        mallContact(main);
        // Row 1 of the mall drawer's first menu enters a shop, which runs the shop's splash screen
        // and then its home.
        tap(SetNavigationDrawerMall.lstMenuPart1Mall, 1);
        AppRun.next(SplashScreenActivity.class, 10000);
        AppRun.next(HomeActivity.class, 20000);
        AppRun.run(3000);
        // Returning to the mall is simulated by resuming the existing main activity by hand; the
        // shop id and cache folder must then switch back to the mall's.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppRun.run(3000);
        assertEquals(Urls.SHOP_ID_MALL, Urls.SHOP_ID);
        assertEquals(G.DIR_SDCARD + "/.shopapp/100/.cache/dll/", G.DIR_FILE_JSON);
        ListView menu = SetNavigationDrawerMall.lstMenuPart2Mall;
        // After the return, the second menu shows the mall's single menu entry, not the shop's
        // menus.
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("Mall hours", ((android.widget.TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.txtTitleMenu)).getText().toString());
        mallContact(main);
    }

    @Test
    public void homeBlockKindFollowsLinkTypeAndSubsetCount() throws Exception {
        start();
        assertEquals("Clothing", G.item_shop_group_tab.get(0).name);
        StringBuilder kinds = new StringBuilder();
        // Each home block's link_type is one digit here, so the concatenation records the kinds of
        // the five blocks in order.
        for (ItemShopGroupList g : G.item_shop_group_list) kinds.append(g.link_type);
        assertEquals("41560", kinds.toString());
    }

    @Test
    public void categoriesLeadToShopsAndIntoAShop() throws Exception {
        MallMainActivity main = start();
        // Row 4 of the first drawer menu opens a category list with 1 entry. The main screen's
        // category button opens one with 2 entries.
        tap(SetNavigationDrawerMall.lstMenuPart1Mall, 4);
        AppRun.next(MallListCategoryActivity.class, 10000);
        AppRun.run(2000);
        assertEquals(1, MallListCategoryActivity.grdMallListCategory.getAdapter().getCount());
        main.findViewById(R.id.lnrListCategoryMall).performClick();
        AppRun.next(MallListCategoryActivity.class, 10000);
        AppRun.run(2000);
        assertEquals(2, MallListCategoryActivity.grdMallListCategory.getAdapter().getCount());
        // Entry 1 of that list is a parent category, so tapping it opens another category list;
        // that list's entry 0 then opens the shop list.
        tap(MallListCategoryActivity.grdMallListCategory, 1);
        AppRun.next(MallListCategoryActivity.class, 10000);
        AppRun.run(2000);
        tap(MallListCategoryActivity.grdMallListCategory, 0);
        AppRun.next(MallListShopActivity.class, 10000);
        AppRun.run(2000);
        assertEquals("Tech Store", G.item_list_shop.get(0).shop_name);
        tap(MallListShopActivity.lstListShopMall, 0);
        AppRun.next(SplashScreenActivity.class, 10000);
        AppRun.next(HomeActivity.class, 20000);
        assertEquals("Tech Store", MySettings.shop_name);
        // Entering Tech Store switches the cache to folder 2, while the mall's main activity stays
        // alive behind it.
        assertTrue(G.DIR_FILE_JSON.endsWith("/.shopapp/2/.cache/dll/"));
        assertFalse(main.isFinishing());
    }

    /**
     * Three rounds of 300 ms of run time, each followed by AppRun.show, give the drawer time to
     * open before the check that follows.
     */
    static void settle(android.app.Activity a) throws Exception {
        for (int i = 0; i < 3; i++) {
            AppRun.run(300);
            AppRun.show(a);
        }
    }

    /**
     * With touch set, only an ACTION_UP event at (0,0) with zero times is sent, with no DOWN
     * before it; otherwise the view is clicked. Either way the name of the next started activity
     * is returned.
     */
    static String opened(View v, boolean touch) {
        if (touch) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        else v.performClick();
        return last();
    }

    static String last() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The short class name may be relative to the package, so everything up to the last dot is
        // removed, leaving the bare class name.
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void enteringAShopFromATabRootsItsFoldersUnderItsId() throws Exception {
        MallMainActivity main = start();
        // Page 0 of the pager is a shop list tab; its first shop is Sample Shop, whose cache
        // folder is named 1.
        MallMainActivity.viewpagerMainMall.setCurrentItem(0);
        AppRun.run(2000);
        MallListShopFragment tab = null;
        for (Object f : main.getSupportFragmentManager().getFragments()) if (f instanceof MallListShopFragment) tab = (MallListShopFragment) f;
        tap((ListView) tab.getView().findViewById(R.id.lstListShopFragment), 0);
        AppRun.next(SplashScreenActivity.class, 10000);
        AppRun.next(HomeActivity.class, 20000);
        assertEquals("Sample Shop", MySettings.shop_name);
        assertEquals(G.DIR_SDCARD + "/.shopapp/1/.cache/dll/", G.DIR_FILE_JSON);
    }

    @Test
    public void groupAndCategoryShopListsAreCachedApart() throws Exception {
        start();
        // The same category id is requested twice: first as a group list (IsList true) with the
        // server up, then as a category list with the server down. A null adapter on the second
        // request shows that the group's cached shops were not reused for the category.
        Intent group = new Intent(G.context, MallListShopActivity.class).putExtra("IdCategory", 2).putExtra("IsList", true)
                .putExtra("NameCategory", "Featured").putExtra("Color1", "ff7043").putExtra("Color2", "fbe9e7");
        Robolectric.buildActivity(MallListShopActivity.class, group).setup();
        AppRun.run(2000);
        assertEquals(2, MallListShopActivity.lstListShopMall.getAdapter().getCount());
        AppRun.stopServer();
        try {
            Robolectric.buildActivity(MallListShopActivity.class, group.putExtra("IsList", false)).setup();
            AppRun.run(2000);
            assertNull(MallListShopActivity.lstListShopMall.getAdapter());
        } finally {
            AppRun.startServer();
        }
    }

    @Test
    public void actionBarAndDrawerEntriesReachTheirScreens() throws Exception {
        MallMainActivity main = start();
        // The search screen is compared with "Mall" removed, so either the mall's own search
        // screen or the shop search screen passes.
        assertEquals("SearchActivity", opened(SetActionBarMall.imgSearchAction, false).replace("Mall", ""));
        assertEquals("MallShoppingCart", opened(SetActionBarMall.imgShoppingCartAction, false));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.imgMenuAction).performClick();
        settle(main);
        assertTrue(drawer.isDrawerVisible(Gravity.RIGHT));
        assertEquals("NewsActivity", opened(main.findViewById(R.id.txtGoNewsDrawerMall), false));
        assertEquals(Urls.SHOP_ID_MALL, Urls.SHOP_ID);
        assertEquals("MessagesActivity", opened(main.findViewById(R.id.txtMessagesDrawerMall), false));
        assertEquals("AboutActivity", opened(main.findViewById(R.id.txtContactDrawerMall), false));
        assertEquals("SettingsActivity", opened(main.findViewById(R.id.txtSettingsDrawerMall), false));
        assertEquals("ShopGalleryGroupActivity", opened(main.findViewById(R.id.txtVideoDrawerMall), false));
        assertEquals("WelcomeActivity", opened(main.findViewById(R.id.txtLoginDrawerMall), true));
        assertEquals("MallListCategoryActivity", opened(main.findViewById(R.id.txtListCategoryDrawerMall), true));
        assertEquals("MallMainActivity", opened(main.findViewById(R.id.txtGoHomeDrawerMall), true));
        String part1 = "";
        // The five rows of the first drawer menu open, in order, the activities listed in the
        // assertion below; row 1 enters a shop through its splash screen.
        for (int i = 0; i < 5; i++) part1 += opened(SetNavigationDrawerMall.lstMenuPart1Mall.getAdapter().getView(i, null, SetNavigationDrawerMall.lstMenuPart1Mall), false) + " ";
        assertEquals("MallListShopActivity SplashScreenActivity MallListShopActivity MallListShopActivity MallListCategoryActivity ", part1);
        tap(SetNavigationDrawerMall.lstMenuPart2Mall, 0);
        assertEquals("WebViewMenuActivity", last());
    }

    @Test
    public void searchFindsShopsAndProductsAcrossShops() throws Exception {
        start();
        // The same search activity instance is reused for all three queries; only its text changes
        // between searches.
        SetActionBarMall.imgSearchAction.performClick();
        MallSearchActivity search = AppRun.next(MallSearchActivity.class, 5000);
        ((EditText) search.findViewById(R.id.edtSearchMall)).setText("tech");
        search.findViewById(R.id.txtSearchShopMall).performClick();
        MallResultSearchActivity shops = AppRun.next(MallResultSearchActivity.class, 10000);
        assertEquals("Tech Store", G.item_list_shop.get(0).shop_name);
        assertEquals(1, ((ListView) shops.findViewById(R.id.lstSearchMall)).getAdapter().getCount());
        ((EditText) search.findViewById(R.id.edtSearchMall)).setText("phone");
        search.findViewById(R.id.txtSearchProductMall).performClick();
        MallResultSearchActivity products = AppRun.next(MallResultSearchActivity.class, 10000);
        // The product search spans shops: 3 matches, the third of which is the charger. Opening it
        // switches the cache to shop 2's folder.
        assertEquals(3, G.item_search_list_products_mall.size());
        assertTrue(G.item_search_list_products_mall.get(2).name.endsWith("Phone charger"));
        tap((ListView) products.findViewById(R.id.lstSearchMall), 2);
        AppRun.next(SingleProductActivity.class, 10000);
        AppRun.run(2000);
        assertTrue(G.item_single_product.get(0).name.endsWith("Phone charger"));
        assertEquals(G.DIR_SDCARD + "/.shopapp/2/.cache/dll/", G.DIR_FILE_JSON);
        ((EditText) search.findViewById(R.id.edtSearchMall)).setText("zzz");
        search.findViewById(R.id.txtSearchProductMall).performClick();
        MallResultSearchActivity none = AppRun.next(MallResultSearchActivity.class, 10000);
        // A query with no matches still opens the result screen, where the empty-list text is
        // shown.
        assertEquals(View.VISIBLE, none.findViewById(R.id.txtEmpty).getVisibility());
    }

    @Test
    public void productAddedInAShopShowsInTheMallCartAndCanBeDeleted() throws Exception {
        MallMainActivity main = start();
        assertEquals(0, G.iBadgeMall);
        tap(SetNavigationDrawerMall.lstMenuPart1Mall, 1);
        AppRun.next(SplashScreenActivity.class, 10000);
        AppRun.next(HomeActivity.class, 20000);
        // The product screen is built directly inside shop 1 with these extras, and ordering it is
        // confirmed in the info dialog's yes button.
        Intent offer = new Intent(G.context, SingleProductActivity.class).putExtra("IdProduct", 102).putExtra("Position", 0).putExtra("Type", 5).putExtra("Forbid", true);
        SingleProductActivity product = Robolectric.buildActivity(SingleProductActivity.class, offer).setup().get();
        AppRun.run(3000);
        product.findViewById(R.id.lnrOrderProductSingleProduct).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesDialogInfo).performClick();
        // Resuming the mall's main activity by hand makes its action bar badge reflect the item
        // just added.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("1", SetActionBarMall.badge.getText().toString());
        SetActionBarMall.imgShoppingCartAction.performClick();
        MallShoppingCart cart = AppRun.next(MallShoppingCart.class, 5000);
        ListView lines = cart.findViewById(R.id.lstMallShoppingCart);
        assertEquals(2, lines.getAdapter().getCount());
        // The cart shows one shop header row and one product row. The regex allows one optional
        // character between the comma and Jeans.
        assertTrue(names(lines).matches("Sample Shop,.?Jeans"));
        // Deleting the only product also removes its shop's header, so the empty-cart text shows
        // and the badge count drops to 0.
        lines.getAdapter().getView(1, null, lines).findViewById(R.id.imgDeleteMallCart).performClick();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.txtEmptyMallShoppingCart).getVisibility());
        assertEquals(0, G.iBadgeMall);
    }

    @Test
    public void mallCartGroupsLinesByShopAndDeletesOneLine() throws Exception {
        start();
        MallShoppingCartIO io = new MallShoppingCartIO(G.context);
        // Three lines from two shops are inserted in mixed order; the cart lists them grouped by
        // shop, with a header row before each group.
        io.insert(101, "Cotton shirt", "1", "Sample Shop", "", 200000.0, 1);
        io.insert(201, "Smart watch", "2", "Tech Store", "", 2700000.0, 1);
        io.insert(107, "Novel", "1", "Sample Shop", "", 100000.0, 1);
        SetActionBarMall.imgShoppingCartAction.performClick();
        MallShoppingCart cart = AppRun.next(MallShoppingCart.class, 5000);
        ListView lines = cart.findViewById(R.id.lstMallShoppingCart);
        assertEquals("Sample Shop,Cotton shirt,Novel,Tech Store,Smart watch", names(lines));
        // Row 2 is the Novel line; deleting it leaves the other shop's rows and the remaining
        // count of 2 in both the badge field and the badge view.
        lines.getAdapter().getView(2, null, lines).findViewById(R.id.imgDeleteMallCart).performClick();
        assertEquals("Sample Shop,Cotton shirt,Tech Store,Smart watch", names(lines));
        assertEquals(2, G.iBadgeMall);
        assertEquals("2", SetActionBarMall.badge.getText().toString());
    }

    static String names(ListView l) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            // A header row is read from its shop name field when that field is visible; otherwise
            // the row is read from its item name field. This lets one string show both the
            // grouping and the order.
            b.append(i == 0 ? "" : ",").append(((android.widget.TextView) v.findViewById(v.findViewById(R.id.txtShopMallCart).getVisibility() == View.VISIBLE ? R.id.txtShopMallCart : R.id.txtNameMallCart)).getText());
        }
        return b.toString();
    }

    @Test
    public void mallNotificationsAskForNewMallMessages() throws Exception {
        start();
        // Starting the mall must start NotificationServiceMall first; the service is then created
        // by hand with the intent that started it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationServiceMall.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotificationServiceMall.class, started).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) G.context.getSystemService(Context.ALARM_SERVICE);
        // The alarm scheduled by the service is read back, and its saved intent is fed straight to
        // the receiver instead of waiting for the alarm to fire.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        NotificationManager nm = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        new NotificationAlarmMall().onReceive(G.context, alarm);
        AppRun.run(2000);
        assertEquals("Mall opening", shadowOf(nm).getNotification(9999).extras.getString("android.title"));
        // The receiver posts the new mall message as notification 9999 and stores 1 as the last
        // message id. With the same message on the server, a second run posts nothing.
        assertEquals(1, SharedPanel.readlastIdMessageMall());
        nm.cancelAll();
        new NotificationAlarmMall().onReceive(G.context, alarm);
        AppRun.run(2000);
        assertNull(shadowOf(nm).getNotification(9999));
    }
}
