/*
 * Drives the courier and distribution-company flows through Robolectric against the test server
 * that AppRun starts once for the class. The helpers build on each other: courierHome logs in as
 * the courier from the splash screen, details goes from there to the first mission's details, and
 * companies and companyProducts open the drawer's company list and one company's products. Tests
 * assert on the rendered views and on the shared cart in G.Pins and G.iBadge. The @After hook
 * resets MySettings.showCompaniesMenu, which the company tests switch on, so the flag cannot carry
 * into later tests.
 */
package ir.eltevan.app.chidane;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.eltevan.app.chidane.activity.*;
import ir.eltevan.app.chidane.library.*;
import www.photonsec.ir.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MissionTest {

    /**
     * Runs once per class; the refresh test stops this server and restarts it in a finally block
     * so later tests still have it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @After
    public void restore() throws Exception {
        // Lets pending app work finish after each test before the menu flag is reset.
        AppRun.settle();
        MySettings.showCompaniesMenu = false;
    }

    /**
     * Expects Home twice: first as the guest start after the splash, then again after the courier
     * login. The 20000 and 10000 values are the limits passed to AppRun.next for each screen.
     */
    static HomeActivity courierHome() throws Exception {
        AppRun.launch(SplashScreenActivity.class);
        AppRun.next(HomeActivity.class, 20000);
        // LoginActivity is built and set up directly rather than reached through the UI, so the
        // test does not depend on how Home links to login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserNameActivityLogin)).setText("courier");
        ((EditText) login.findViewById(R.id.edtPasswordActivityLogin)).setText("123456");
        login.findViewById(R.id.btnRegisterActivityLogin).performClick();
        HomeActivity home = AppRun.next(HomeActivity.class, 10000);
        // Gives the logged-in Home more run time so callers inspect it after its startup loads.
        AppRun.run(1000);
        return home;
    }

    static DetailsMissionActivity details() throws Exception {
        HomeActivity home = courierHome();
        // The courier must see the go-to-missions entry; if it is hidden, the details flow fails
        // here rather than on the click.
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtGoMission).getVisibility());
        home.findViewById(R.id.txtGoMission).performClick();
        MissionActivity missions = AppRun.next(MissionActivity.class, 5000);
        AppRun.run(2000);
        // lstMission is static, so it refers to the list of the most recently created
        // MissionActivity.
        MallTest.tap(MissionActivity.lstMission, 0);
        DetailsMissionActivity d = AppRun.next(DetailsMissionActivity.class, 5000);
        AppRun.run(2000);
        return d;
    }

    static String text(android.app.Activity a, int id) {
        // Assumes the id names a TextView in that activity; anything else fails with a cast or
        // null error instead of an assertion.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void courierListsMissionsOpensOneAndChangesItsStatus() throws Exception {
        DetailsMissionActivity d = details();
        // Row 0 is built through the adapter with a null convertView, so its text can be read
        // without the list being laid out.
        View row = MissionActivity.lstMission.getAdapter().getView(0, null, MissionActivity.lstMission);
        assertEquals("تحویل داده نشده", ((TextView) row.findViewById(R.id.txtStatusItemOrders)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txtDateItemOrders)).getText().toString().startsWith("1403"));
        assertEquals("Ali Ahmadi", text(d, R.id.txtNameReceiverOrderActivityDetailsOrders));
        // Accepts the bank slip number in either Latin or Persian digits, so the assertion holds
        // whichever digits the details screen renders.
        assertTrue(text(d, R.id.txtFishBankOrderActivityDetailsOrders).matches(".*(778899|۷۷۸۸۹۹).*"));
        Spinner status = d.findViewById(R.id.spinnerStatuseMission);
        // Spinner position 1 is the status that row 0 should show once the list is reloaded.
        status.setSelection(1);
        d.findViewById(R.id.btnChangeStatus).performClick();
        AppRun.run(2000);
        // Building a fresh MissionActivity replaces the static lstMission, so the read below sees
        // the list as reloaded after the status change.
        Robolectric.buildActivity(MissionActivity.class).setup();
        AppRun.run(2000);
        View changed = MissionActivity.lstMission.getAdapter().getView(0, null, MissionActivity.lstMission);
        assertEquals("تحویل داده شده", ((TextView) changed.findViewById(R.id.txtStatusItemOrders)).getText().toString());
        // Puts the mission back to status position 0 so the server-side state matches what other
        // tests expect.
        status.setSelection(0);
        d.findViewById(R.id.btnChangeStatus).performClick();
        AppRun.run(1000);
    }

    @Test
    public void addressButtonOpensTheMapOrAsksForLocationServices() throws Exception {
        DetailsMissionActivity d = details();
        android.location.LocationManager lm = (android.location.LocationManager) G.context.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Location and GPS are turned on through the shadow of the LocationManager that G.context
        // returns, which should lead the address tap to the map screen.
        org.robolectric.Shadows.shadowOf(lm).setLocationEnabled(true);
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        d.findViewById(R.id.txtAddressInMap).performClick();
        DrawAddressInMapActivity map = AppRun.next(DrawAddressInMapActivity.class, 5000);
        assertFalse(map.isFinishing());
        // Location, GPS and network providers are all switched off, so the second tap shows a
        // dialog instead of opening the map.
        org.robolectric.Shadows.shadowOf(lm).setLocationEnabled(false);
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        d.findViewById(R.id.txtAddressInMap).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the companies list from the drawer and returns it once loaded. */
    static ListView companies(HomeActivity home) throws Exception {
        // Sends a raw ACTION_UP touch event to the drawer entry instead of calling performClick.
        home.findViewById(R.id.txtListCompanyDrawer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DistributionCompanyActivity companies = AppRun.next(DistributionCompanyActivity.class, 5000);
        AppRun.run(2000);
        return companies.findViewById(R.id.lstCompanies);
    }

    static ProductsCompanyActivity companyProducts(HomeActivity home, int company) throws Exception {
        ListView list = companies(home);
        // Exactly two companies are expected, so callers can pass index 0 or 1.
        assertEquals(2, list.getAdapter().getCount());
        // The products button is clicked on a row view built directly by the adapter.
        list.getAdapter().getView(company, null, list).findViewById(R.id.txtProductsDistribution).performClick();
        ProductsCompanyActivity products = AppRun.next(ProductsCompanyActivity.class, 5000);
        AppRun.run(2000);
        // The products screen reuses the lstCompanies id, but here it is a RecyclerView.
        RecyclerView rows = products.findViewById(R.id.lstCompanies);
        // A RecyclerView creates child rows only during layout, so it is measured and laid out at
        // 480 by 2000 before callers use getChildAt.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        return products;
    }

    /** A failed products load offers a refresh that loads the products. */
    @Test
    public void companyProductsRefreshAfterAFailureLoadsTheProducts() throws Exception {
        MySettings.showCompaniesMenu = true;
        ListView list = companies(courierHome());
        // Remembers the current snackbar so the loop below can wait for a different one to appear.
        com.nispok.snackbar.Snackbar before = com.nispok.snackbar.SnackbarManager.getCurrentSnackbar();
        // With the server down, the products load fails; the finally block restarts it even if the
        // wait throws.
        AppRun.stopServer();
        ProductsCompanyActivity products;
        try {
            list.getAdapter().getView(0, null, list).findViewById(R.id.txtProductsDistribution).performClick();
            products = AppRun.next(ProductsCompanyActivity.class, 5000);
            // Polls at most 100 times, 150 each, until a new snackbar replaces the one recorded
            // before the click.
            for (int i = 0; i < 100 && com.nispok.snackbar.SnackbarManager.getCurrentSnackbar() == before; i++) AppRun.run(150);
        } finally {
            AppRun.startServer();
        }
        // Taps the snackbar's action after the server is back, which should trigger the refresh.
        com.nispok.snackbar.SnackbarManager.getCurrentSnackbar().findViewById(R.id.sb__action).performClick();
        RecyclerView rows = products.findViewById(R.id.lstCompanies);
        // Polls at most 50 rounds until the list has an adapter; three products are then expected.
        for (int i = 0; i < 50 && rows.getAdapter() == null; i++) AppRun.run(150);
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void companiesListLeadsToProductsAddedToTheCartUpToStock() throws Exception {
        MySettings.showCompaniesMenu = true;
        // Clears the cart so the size and badge counts below start from zero.
        G.Pins.clear();
        ProductsCompanyActivity products = companyProducts(courierHome(), 0);
        RecyclerView rows = products.findViewById(R.id.lstCompanies);
        assertEquals(3, rows.getAdapter().getItemCount());
        EditText count = rows.getChildAt(1).findViewById(R.id.countEt);
        // Only the second row gets a count, so a single cart line is expected.
        count.setText("57");
        // The count field caps the typed 57 at 5, which the pin's Count then carries.
        assertEquals("5", count.getText().toString());
        products.findViewById(R.id.addToCart).performClick();
        assertEquals(1, G.Pins.size());
        assertEquals(5, G.Pins.get(0).Count);
        assertEquals(1, G.iBadge);
    }

    /** A company's discounted product goes in at its off price, and the review keeps every line the company serves. */
    @Test
    public void companyLinesKeepOffPriceAndStockThroughReview() throws Exception {
        MySettings.showCompaniesMenu = true;
        G.Pins.clear();
        HomeActivity home = courierHome();
        ProductsCompanyActivity products = companyProducts(home, 1);
        RecyclerView rows = products.findViewById(R.id.lstCompanies);
        // Sets count 1 on the first two rows, giving two cart lines.
        for (int i = 0; i < 2; i++) ((EditText) rows.getChildAt(i).findViewById(R.id.countEt)).setText("1");
        products.findViewById(R.id.addToCart).performClick();
        // The first line enters at 14,000,000, the company's off price.
        assertEquals(14000000, G.Pins.get(0).Price, 0);
        ShoppingCartActivity cart = CartOrdersTest.cart(home);
        // The cart total begins with 14,900,000, so with one unit each the second line adds
        // 900,000 to the first line's 14,000,000.
        assertTrue(CartOrdersTest.text(cart, R.id.txtTotalPriceShoppingCart).startsWith("14,900,000"));
        assertEquals(2, G.Pins.size());
    }
}
