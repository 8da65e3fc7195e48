/*
 * Robolectric tests that start the app at the splash screen against the local backend and follow
 * where it goes. The first test checks that Home opens with the shop settings and the cached
 * shop-info file in place. The second checks that shop "3" sends a guest to Welcome. The third
 * checks that with the backend stopped, Home is filled from the caches written by an earlier
 * online run. The backend is started once for the whole class, and AppRun.settle runs after every
 * test.
 */
package ir.eltevan.app.chidane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.activity.WelcomeActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.Urls;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopStartTest {

    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void startShowsSplashThenHome() throws Exception {
        AppRun.launch(SplashScreenActivity.class);
        HomeActivity home = AppRun.next(HomeActivity.class, 20000);
        AppRun.run(3000);
        AppRun.show(home);

        assertEquals("آخرین بروزرسانی : 1403/02/12 10:20", SplashScreenActivity.txtLastUpdate.getText().toString());
        assertEquals("تومان", MySettings.Currency);
        assertEquals("Sample Shop", MySettings.shop_name);
        assertTrue(new File(G.DIR_FILE_JSON + "ShopInfo.dll").exists());
        assertNotNull(home.findViewById(www.photonsec.ir.R.id.drawer_layout));
        assertTrue(AppRun.overHttps("POST /customer/login"));
    }

    @Test
    public void loginRequiredShopOpensWelcomeForAGuest() throws Exception {
        // The shop id is switched and G is built again before launch. The finally block puts back
        // "1" the same way, so later tests start on shop 1 even when the wait for Welcome fails.
        Urls.SHOP_ID = "3";
        new G();
        try {
            AppRun.launch(SplashScreenActivity.class);
            AppRun.next(WelcomeActivity.class, 20000);
        } finally {
            Urls.SHOP_ID = "1";
            new G();
        }
    }

    /** Server down, network up: the shop info and Home's shortcuts, slides and groups come from their caches. */
    @Test
    public void startOfflineReadsCachedShopInfo() throws Exception {
        // A first online start writes the caches that the offline start below has to read.
        AppRun.launch(SplashScreenActivity.class);
        AppRun.next(HomeActivity.class, 20000);
        AppRun.run(3000);
        // Clearing these in-memory values means the asserts on shop_name and the slider count can
        // only pass if the offline start fills them again.
        MySettings.shop_name = "";
        G.item_slider_home.clear();
        AppRun.stopServer();
        try {
            AppRun.launch(SplashScreenActivity.class);
            AppRun.next(HomeActivity.class, 20000);
            assertEquals("Sample Shop", MySettings.shop_name);
            long end = System.currentTimeMillis() + 20000;
            while (HomeActivity.lnrContentListHome.getChildCount() == 0 && System.currentTimeMillis() < end) AppRun.run(200);
            assertEquals(6, HomeActivity.grdMain.getAdapter().getCount());
            assertEquals(3, G.item_slider_home.size());
            assertTrue(HomeActivity.lnrContentListHome.getChildCount() > 0);
        } finally {
            // The backend is started only once per class, so it has to come back here for any test
            // that runs later.
            AppRun.startServer();
        }
    }
}
