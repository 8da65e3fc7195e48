/*
 * Covers the product page from the ways of opening it through display, media, comments and the
 * add-to-cart dialog, running against the shared test server. home(login) stores or clears
 * credentials before the splash screen runs, so the app starts either logged in or as a guest.
 * open finds a product's row in Home's adapters and clicks it, while start builds
 * SingleProductActivity straight from an intent with the product id and Forbid extra. The cart in
 * G.Pins is cleared before each test, and dialogs are read through ShadowDialog.getLatestDialog,
 * so each helper looks at the most recently shown dialog.
 */
package ir.eltevan.app.chidane;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.activity.GalleryImageActivity;
import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.activity.SizeValueActivity;
import ir.eltevan.app.chidane.activity.SpecificationsActivity;
import ir.eltevan.app.chidane.activity.UserCommentsActivity;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.adapter.AdapterListDynamicHome;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;

import www.photonsec.ir.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    @After
    public void settle() throws Exception {
        // Lets pending app work finish after each test.
        AppRun.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void clean() {
        // Each test starts with an empty cart, so pin counts and badge values are absolute.
        G.Pins.clear();
    }

    static HomeActivity home(boolean login) throws Exception {
        // Empty username and password make the splash start as a guest; "123456" with the username
        // starts logged in.
        SharedPanel.Write("User", "UserName", login ? "ali" : "");
        SharedPanel.Write("User", "Password", login ? "123456" : "");
        AppRun.launch(SplashScreenActivity.class);
        return AppRun.next(HomeActivity.class, 20000);
    }

    /** Taps the product's row in a Home list and opens the page the app starts. */
    static SingleProductActivity open(HomeActivity home, int id) throws Exception {
        // Home lists can fill after it opens, so the search is retried up to 100 times with 200 of
        // run time between tries before failing with an AssertionError.
        for (int t = 0; t < 100; t++) {
            View row = row(home.getWindow().getDecorView(), id);
            if (row != null) {
                row.performClick();
                SingleProductActivity page = AppRun.next(SingleProductActivity.class, 10000);
                // Gives the page 3000 of run time so its product load completes before assertions.
                AppRun.run(3000);
                return page;
            }
            AppRun.run(200);
        }
        throw new AssertionError("no row for product " + id);
    }

    /**
     * Searches the view tree depth first. An AdapterView backed by AdapterListDynamicHome is
     * matched through its arrayList by item id, and a fresh row is made with getView, so the
     * returned view is not attached to the list. AdapterViews are searched only through their
     * adapter, not through their children. Returns null when nothing matches.
     */
    static View row(View v, int id) {
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() instanceof AdapterListDynamicHome) {
            AdapterListDynamicHome a = (AdapterListDynamicHome) ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < a.arrayList.size(); i++)
                if (a.arrayList.get(i).id == id) return a.getView(i, null, (ViewGroup) v);
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), id);
                if (r != null) return r;
            }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static Intent started(Class<?> cls) throws Exception {
        for (int t = 0; t < 100; t++) {
            // getNextStartedActivity removes each intent it returns, so intents for other classes
            // are dropped while polling; the loop gives up after 100 tries with 100 between them.
            Intent i = Shadows.shadowOf(G.currentActivity).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
            AppRun.run(100);
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    @Test
    public void viewProductShowsDetailsPriceStockReviewAndCountdown() throws Exception {
        SingleProductActivity page = open(home(false), 101);
        assertEquals("Cotton shirt", text(page, R.id.txtTitleSingleProduct));
        assertEquals("SH-101", text(page, R.id.txtSerialSingleProduct));
        assertEquals("200,000 تومان", text(page, R.id.txtPriceSingleProduct));
        assertEquals("250,000 تومان", text(page, R.id.txtOffPriceSingleProduct));
        // The stock line is the stock label string followed directly by the count, 12.
        assertEquals(page.getString(R.string.stock) + 12, text(page, R.id.txtCountSingleProduct));
        assertEquals(View.VISIBLE, visibility(page, R.id.lnrRemainingSingleProduct));
        // Lets the countdown tick before its hours field is read.
        AppRun.run(1500);
        // Any value from 70 to 76 is accepted, so the check tolerates the time that passes during
        // the test.
        assertTrue(text(page, R.id.txtHoursRemainingSingleProduct).matches("7[0-6]"));
        page.findViewById(R.id.btnReview).performClick();
        // The review button starts the web view screen with the product's HTML in the Content
        // extra.
        assertEquals("<p>A fine shirt.</p>", started(ir.eltevan.app.chidane.activity.WebViewMenuActivity.class).getStringExtra("Content"));
    }

    static SingleProductActivity start(int id, boolean forbid) {
        // Builds the page directly, bypassing Home; Forbid is the flag the forbidden-product tests
        // toggle.
        Intent i = new Intent(G.context, SingleProductActivity.class).putExtra("IdProduct", id).putExtra("Position", 0)
                .putExtra("Expire", "").putExtra("Type", 5).putExtra("Forbid", forbid);
        return AppRun.show(Robolectric.buildActivity(SingleProductActivity.class, i).setup().get());
    }

    static int slides(Activity page) {
        ViewPagerEx pager = page.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // getRealCount gives the number of actual slides, not the larger count the infinite pager
        // reports.
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }

    static Dialog tapOrder(Activity page) throws Exception {
        page.findViewById(R.id.lnrOrderProductSingleProduct).performClick();
        AppRun.run(300);
        // Returns the latest dialog even if the tap showed none, so after a tap that shows a toast
        // this is still the earlier dialog.
        return ShadowDialog.getLatestDialog();
    }

    static void choose(Dialog d, int spinner, long id) throws Exception {
        AdapterView<?> s = d.findViewById(spinner);
        // Selects the position whose item id equals id; if several match the last wins, and if
        // none match the selection stays as it was.
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (s.getAdapter().getItemId(i) == id) s.setSelection(i);
        // Gives dependent spinners time to refill after the selection changes.
        AppRun.run(300);
    }

    static long[] ids(Dialog d, int spinner) {
        Adapter a = ((AdapterView<?>) d.findViewById(spinner)).getAdapter();
        long[] r = new long[a.getCount()];
        for (int i = 0; i < r.length; i++) r[i] = a.getItemId(i);
        // Sorting makes the comparison independent of the order the adapter lists its items.
        java.util.Arrays.sort(r);
        return r;
    }

    @Test
    public void forbiddenProductShowsNoAccessView() throws Exception {
        // Runs the splash first so the app is initialised before the page is built directly.
        home(false);
        SingleProductActivity page = start(106, false);
        // Product 106 shows the no-access text even when Forbid is false, and the scroll content
        // is hidden.
        assertEquals(View.VISIBLE, visibility(page, R.id.txtNotPermitionSingleProduct));
        assertEquals("This product can not be ordered", text(page, R.id.txtNotPermitionSingleProduct));
        assertEquals(View.GONE, visibility(page, R.id.paralaxScrollSingle));
    }

    @Test
    public void priceRulesEqualPriceNotAvailableAndForbiddenPrice() throws Exception {
        HomeActivity home = home(false);
        SingleProductActivity page = open(home, 102);
        assertEquals("480,000 تومان", text(page, R.id.txtPriceSingleProduct));
        // When the price and off price are equal, the off price view is hidden.
        assertEquals(View.GONE, visibility(page, R.id.txtOffPriceSingleProduct));
        page = open(home, 103);
        assertEquals("Not available", text(page, R.id.txtCountSingleProduct));
        // A product that is not available hides the order area.
        assertEquals(View.GONE, visibility(page, R.id.lnrOrderProductSingleProduct));
        // Product 106 with Forbid true shows the no-access text and also hides ordering.
        page = start(106, true);
        AppRun.run(3000);
        assertEquals(View.VISIBLE, visibility(page, R.id.txtNotPermitionSingleProduct));
        assertEquals(View.GONE, visibility(page, R.id.lnrOrderProductSingleProduct));
    }

    @Test
    public void galleryFillsSliderOpensPagerAndShares() throws Exception {
        SingleProductActivity page = open(home(false), 101);
        assertEquals(3, slides(page));
        ((SliderLayout) page.findViewById(R.id.sliderSingleProductActivity)).getCurrentSlider().getView().performClick();
        GalleryImageActivity gallery = AppRun.next(GalleryImageActivity.class, 5000);
        assertEquals(3, GalleryImageActivity.pagerGalleryImage.getAdapter().getCount());
        assertEquals(3, GalleryImageActivity.galleryGalleryImage.getAdapter().getCount());
        java.io.File shared = new java.io.File(G.DIR_PIC + "image.jpg");
        // The shared file is deleted first so that its existence afterwards proves the share wrote
        // it.
        shared.delete();
        // Share is tapped up to 50 times with 200 of run time between tries, until the image file
        // appears.
        for (int t = 0; t < 50 && !shared.exists(); t++) {
            gallery.findViewById(R.id.imgShareImageGallery).performClick();
            AppRun.run(200);
        }
        assertTrue(shared.exists());
        Intent chooser = Shadows.shadowOf(gallery).getNextStartedActivity();
        // The started activity is a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void galleryReloadedOfflineKeepsEachSlideOnce() throws Exception {
        // The first online open loads the gallery once before the network is cut.
        open(home(false), 101);
        // A null active network makes the app see itself as offline for the reload below.
        Shadows.shadowOf((android.net.ConnectivityManager) G.context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SingleProductActivity page = start(101, true);
        AppRun.run(4000);
        // After the offline reload, the gallery list and slider still hold three items each, not
        // duplicates of the earlier load.
        assertEquals(3, G.item_gallery_product.size());
        assertEquals(3, slides(page));
    }

    @Test
    public void specificationsListUnderPinnedHeaders() throws Exception {
        SingleProductActivity page = open(home(false), 101);
        page.findViewById(R.id.btnGoSpecifications).performClick();
        AppRun.next(SpecificationsActivity.class, 5000);
        AppRun.run(2000);
        Adapter a = SpecificationsActivity.stickyList.getAdapter();
        assertEquals(3, a.getCount());
        // The first item has a pinned header view type and the second does not, so the list
        // renders headers pinned above their rows.
        assertTrue(de.halfbit.pinnedsection.PinnedSectionListView.isItemViewTypePinned((android.widget.ListAdapter) a, a.getItemViewType(0)));
        assertFalse(de.halfbit.pinnedsection.PinnedSectionListView.isItemViewTypePinned((android.widget.ListAdapter) a, a.getItemViewType(1)));
    }

    @Test
    public void loggedInUserPostsCommentAndSeesListReload() throws Exception {
        SingleProductActivity page = open(home(true), 101);
        page.findViewById(R.id.btnCommentsSingleProduct).performClick();
        UserCommentsActivity comments = AppRun.next(UserCommentsActivity.class, 5000);
        AppRun.run(2000);
        Adapter a = UserCommentsActivity.lstUserComments.getAdapter();
        assertEquals(1, a.getCount());
        // Confirms the comments request reached the server over HTTPS.
        assertTrue(AppRun.overHttps("GET /api/product/101/comments"));
        View row = a.getView(0, null, UserCommentsActivity.lstUserComments);
        // The row's date text is trimmed before comparison, so surrounding whitespace in the
        // layout does not matter.
        assertEquals("1403/01/27", ((TextView) row.findViewById(R.id.txtDateComments)).getText().toString().trim());
        comments.findViewById(R.id.imgfloatBtnComments).performClick();
        // The new-comment form is the latest dialog after the floating button is tapped.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edtNewComments)).setText("Fits well");
        d.findViewById(R.id.btnSubmitComments).performClick();
        AppRun.run(3000);
        // After submitting, the list holds two comments, which shows it was reloaded from the
        // server.
        assertEquals(2, UserCommentsActivity.lstUserComments.getAdapter().getCount());
    }

    @Test
    public void sizeChipOpensSizeTable() throws Exception {
        SingleProductActivity page = open(home(false), 101);
        ((ViewGroup) page.findViewById(R.id.lnrSizeSingleProduct1)).getChildAt(0).performClick();
        SizeValueActivity sizes = AppRun.next(SizeValueActivity.class, 5000);
        TableFixHeaders table = sizes.findViewById(R.id.tableSizeValue);
        assertEquals(2, table.getAdapter().getRowCount());
        // In TableFixHeaders, row -1 is the header row, so this reads the first column's header.
        assertEquals("Chest", ((TextView) table.getAdapter().getView(-1, 0, null, table)).getText().toString());
        assertEquals("106", ((TextView) table.getAdapter().getView(1, 0, null, table)).getText().toString());
    }

    @Test
    public void addToCartWithOptionsAddsPinWithIdsAndOffPriceOnce() throws Exception {
        SingleProductActivity page = open(home(false), 101);
        // Depot 1 and size 2 are chosen before the dialog's add button is pressed.
        Dialog d = tapOrder(page);
        choose(d, R.id.spinnerDepotSingleProduct, 1);
        choose(d, R.id.spinnerSizeSingleProduct, 2);
        d.findViewById(R.id.lnrAddToCartDialogSelectSize).performClick();
        assertEquals(1, G.Pins.size());
        OrderProductPin pin = G.Pins.get(0);
        // All pin fields are joined into one string so a single assertion checks product, depot,
        // colour, company, size and price.
        assertEquals("101 1 1 1 2 200000.0", pin.ProductId + " " + pin.DepotId + " " + pin.ColorId + " " + pin.DistributionId + " " + pin.SizeId + " " + pin.Price);
        // The cart is also stored as JSON under PINS/pins, which must record the chosen size.
        assertTrue(SharedPanel.Read("PINS", "pins").contains("\"SizeId\":2"));
        assertEquals(1, G.iBadge);
        // Adding the same options a second time leaves the cart at one line.
        d = tapOrder(page);
        choose(d, R.id.spinnerDepotSingleProduct, 1);
        choose(d, R.id.spinnerSizeSingleProduct, 2);
        d.findViewById(R.id.lnrAddToCartDialogSelectSize).performClick();
        assertEquals(1, G.Pins.size());
    }

    @Test
    public void addToCartWithoutOptionsOneTapThenAlreadyInCart() throws Exception {
        SingleProductActivity page = open(home(false), 102);
        // A product without options shows a yes/no dialog, and confirming adds the line at
        // 480,000.
        tapOrder(page).findViewById(R.id.btnYesDialogInfo).performClick();
        assertEquals(1, G.Pins.size());
        assertEquals(480000, G.Pins.get(0).Price, 0);
        tapOrder(page);
        // A second tap shows a toast that the product is already in the cart instead of adding it
        // again.
        assertEquals(page.getString(R.string.this_product_is_available_in_the_shopping_cart), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, G.Pins.size());
    }

    @Test
    public void optionChainFiltersByDepotColourAndCompany() throws Exception {
        Dialog d = tapOrder(open(home(false), 101));
        // Depot 2 narrows the choices to colour 2, company 1 and sizes 0 and 1.
        choose(d, R.id.spinnerDepotSingleProduct, 2);
        assertEquals("[2]", java.util.Arrays.toString(ids(d, R.id.spinnerColorSingleProduct)));
        assertEquals("[1]", java.util.Arrays.toString(ids(d, R.id.spinnerCompanySingleProduct)));
        assertEquals("[0, 1]", java.util.Arrays.toString(ids(d, R.id.spinnerSizeSingleProduct)));
        // Switching to depot 1 changes the choices to colour 1 and sizes 0, 1 and 2, so every
        // dependent spinner refills on a depot change.
        choose(d, R.id.spinnerDepotSingleProduct, 1);
        assertEquals("[1]", java.util.Arrays.toString(ids(d, R.id.spinnerColorSingleProduct)));
        assertEquals("[0, 1, 2]", java.util.Arrays.toString(ids(d, R.id.spinnerSizeSingleProduct)));
    }

    @Test
    public void depotChosenOnOneProductDoesNotHideAnothersColours() throws Exception {
        HomeActivity home = home(false);
        // The depot chosen on product 101 must not carry into product 105's options.
        choose(tapOrder(open(home, 101)), R.id.spinnerDepotSingleProduct, 2);
        SingleProductActivity page = start(105, true);
        AppRun.run(3000);
        Dialog d = tapOrder(page);
        assertEquals("[3, 4]", java.util.Arrays.toString(ids(d, R.id.spinnerColorSingleProduct)));
        choose(d, R.id.spinnerColorSingleProduct, 4);
        d.findViewById(R.id.lnrAddToCartDialogSelectSize).performClick();
        assertEquals(4, G.Pins.get(0).ColorId);
        // Choosing colour 4 gives a line whose MaxCount is 8, the stock limit taken from that
        // option.
        assertEquals(8, G.Pins.get(0).MaxCount);
    }

    @Test
    public void heartTogglesFavouriteAndDrawerListShowsIt() throws Exception {
        HomeActivity home = home(true);
        SingleProductActivity page = open(home, 101);
        // The heart needs a logged-in user; after the toggle the static IsFavorite reflects the
        // new state.
        page.findViewById(R.id.imgAddToFavorite).performClick();
        AppRun.run(2000);
        assertTrue(SingleProductActivity.IsFavorite);
        // txtGoFavorites is static, so it is the favourites entry of the most recently set-up
        // drawer.
        SetNavigationDrawer.txtGoFavorites.performClick();
        AppRun.next(ListProductActivity.class, 5000);
        AppRun.run(2000);
        // The favourites list shows two products once 101 has been added.
        assertEquals(2, ListProductActivity.lstListProduct.getAdapter().getCount());
        page.findViewById(R.id.imgAddToFavorite).performClick();
        AppRun.run(2000);
        assertFalse(SingleProductActivity.IsFavorite);
        // Reopening the page loads the favourite state again, and it stays false after the second
        // toggle.
        open(home, 101);
        assertFalse(SingleProductActivity.IsFavorite);
    }
}
