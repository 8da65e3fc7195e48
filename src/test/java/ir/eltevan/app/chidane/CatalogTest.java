/*
 * Drives the catalog screens end to end under Robolectric against the local server AppRun starts.
 * It covers the category list and category pages, text and barcode search, brands, favourites,
 * product rows, sorting, filters, and the cache used when reloads fail. Screens open through the
 * app's own clicks and AppRun.next. Results are read from the app's static G lists and the static
 * views of CategoryActivity and ListProductActivity. The app fills those statics as data arrives,
 * so tests wait with until for the expected size before reading them. The MySettings fields a test
 * changes are either set in home before launch or restored in a finally block.
 */
package ir.eltevan.app.chidane;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.github.johnpersano.supertoasts.SuperToast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ir.eltevan.app.chidane.activity.*;
import ir.eltevan.app.chidane.adapter.AdapterListAllCategories;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.service.ItemAllCategories;
import ir.eltevan.app.chidane.service.ItemProducts;
import www.photonsec.ir.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Runs after every test so that background work the test started ends before the next one.
     */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /**
     * Starts the shared server once for the class. The call returns early if the process is
     * already alive.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Same polling as the cart tests, with a 10 second limit, running the looper 100 ms between
     * checks.
     */
    static void until(Callable<Boolean> ok, String what) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!ok.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            AppRun.run(100);
        }
    }

    static void tap(View v) {
        // Sends a down and then an up touch event at 0,0 with zero times, so views that react to
        // touches rather than to performClick get a full tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static View row(AdapterView<?> list, int i) {
        // Builds a new row view from the adapter for position i, with no view to reuse, so any
        // position can be read whether or not the list has laid it out.
        return list.getAdapter().getView(i, null, list);
    }

    static List<String> products() {
        List<String> l = new ArrayList<>();
        // Product names may carry U+200F right-to-left marks. They are stripped so comparisons use
        // plain text.
        for (ItemProducts p : G.item_products) l.add(p.name.replace("\u200F", ""));
        return l;
    }

    static HomeActivity home() throws Exception {
        // Fixed before launch, so every test builds the home screen with the same category
        // settings and allCategories finds the list button it taps.
        MySettings.ModeCategory_MainPage = 2;
        MySettings.showButtonListCategory = true;
        AppRun.launch(SplashScreenActivity.class);
        return AppRun.next(HomeActivity.class, 20000);
    }

    static AllCategoriesActivity allCategories() throws Exception {
        tap(home().findViewById(R.id.lnrListCategoryMainActivity));
        AllCategoriesActivity all = AppRun.next(AllCategoriesActivity.class, 5000);
        // The category list is read from G.item_all_category, so this waits for it to fill.
        until(() -> G.item_all_category.size() > 0, "categories");
        return all;
    }

    static void openCategoryRow(AllCategoriesActivity all, String name) {
        AdapterView<?> list = all.findViewById(R.id.lstAllCategories);
        // Clicks every row whose name matches exactly. With no match nothing is clicked, and the
        // following AppRun.next times out.
        for (int i = 0; i < G.item_all_category.size(); i++)
            if (G.item_all_category.get(i).name.equals(name)) row(list, i).findViewById(R.id.lnrMainItemAllCategories).performClick();
    }

    @Test
    public void allCategoriesListsRootsWithTheirChildrenUnderPinnedHeaders() throws Exception {
        AllCategoriesActivity all = allCategories();
        List<String> names = new ArrayList<>();
        StringBuilder pinned = new StringBuilder();
        AdapterListAllCategories adapter = (AdapterListAllCategories) ((AdapterView<?>) all.findViewById(R.id.lstAllCategories)).getAdapter();
        for (int i = 0; i < G.item_all_category.size(); i++) {
            ItemAllCategories c = G.item_all_category.get(i);
            names.add(c.name);
            // Only rows whose view type is a pinned type count as headers.
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) pinned.append(c.name).append(' ');
        }
        assertEquals(List.of("Clothing", "Men", "Women", "Electronics", "Phones", "Laptops", "Books"), names);
        // Clothing and Electronics are the pinned roots, each followed by its children. Books is
        // listed but not pinned.
        assertEquals("Clothing Electronics ", pinned.toString());

        openCategoryRow(all, "Men");
        ListProductActivity list = AppRun.next(ListProductActivity.class, 5000);
        until(() -> G.item_products.size() == 2, "products of Men");
        assertEquals(List.of("Cotton shirt", "Jeans"), products());
        // The product list takes the category's name as its title.
        assertEquals("Men", list.getTitle().toString());
    }

    @Test
    public void categoryPageShowsTreeBannersShortcutsAndFeaturedLists() throws Exception {
        openCategoryRow(allCategories(), "Phones");
        CategoryActivity page = AppRun.next(CategoryActivity.class, 5000);
        // Waits for the tree adapter and both featured lists, then runs 1.5 s more so slides and
        // shortcuts also arrive.
        until(() -> CategoryActivity.expListCategory.getExpandableListAdapter() != null && G.item_dynamic_lists_category.size() == 2, "category page");
        AppRun.run(1500);
        ExpandableListAdapter tree = CategoryActivity.expListCategory.getExpandableListAdapter();
        assertEquals(2, tree.getGroupCount());
        // One slide gives one indicator child, and one shortcut is loaded. The log check shows
        // that both requests for category 21 went over https.
        assertEquals(1, CategoryActivity.indicatorCategoryActivity.getChildCount());
        assertEquals(1, G.item_shortcut_category.size());
        assertTrue(AppRun.overHttps("GET /api/category/21/slides") && AppRun.overHttps("GET /api/category/21/shortcuts"));
        assertEquals("Phone deals", ((TextView) page.findViewById(R.id.txtItem1ListsCategory)).getText().toString());
        assertEquals("New phones", ((TextView) page.findViewById(R.id.txtItem2ListsCategory)).getText().toString());
        assertEquals(2, CategoryActivity.lstBestSellersCategoryActivity.getAdapter().getCount());
        assertEquals(1, CategoryActivity.lstNewsCategoryActivity.getAdapter().getCount());
        // The first list shows its remaining-items bar while its full-list button stays hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.lnrRemainingItem1Category).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btnFullListItem1Category).getVisibility());

        View accessories = tree.getGroupView(1, false, null, CategoryActivity.expListCategory);
        // Clicking group 1's header view expands it, and it holds one child.
        CategoryActivity.expListCategory.performItemClick(accessories, 1, 1);
        until(() -> CategoryActivity.expListCategory.isGroupExpanded(1), "children");
        assertEquals(1, CategoryActivity.expListCategory.getExpandableListAdapter().getChildrenCount(1));

        // The second list's full-list button opens a product list holding only Basic phone.
        page.findViewById(R.id.btnFullListItem2Category).performClick();
        AppRun.next(ListProductActivity.class, 5000);
        until(() -> G.item_products.size() == 1, "group list");
        assertEquals(List.of("Basic phone"), products());
    }

    @Test
    public void categoryFeaturedRowsStrikeThePriceAndShowTheOffPrice() throws Exception {
        openCategoryRow(allCategories(), "Phones");
        AppRun.next(CategoryActivity.class, 5000);
        until(() -> CategoryActivity.lstBestSellersCategoryActivity.getAdapter() != null && CategoryActivity.lstBestSellersCategoryActivity.getAdapter().getCount() == 2, "featured list");
        View phone = null;
        // Finds the Smart phone X row among the two featured rows, whatever their order.
        for (int i = 0; i < 2; i++) {
            View r = row(CategoryActivity.lstBestSellersCategoryActivity, i);
            if (((TextView) r.findViewById(R.id.txtLstMain)).getText().toString().contains("Smart phone X")) phone = r;
        }
        TextView struck = phone.findViewById(R.id.txtPriceSpecialOfferLstMain);
        assertTrue((struck.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The old price of 15,000,000 is drawn struck through beside the current 14,000,000. The
        // split keeps only the number before the currency word.
        assertEquals("15,000,000", struck.getText().toString().split(" ")[0]);
        assertEquals("14,000,000", ((TextView) phone.findViewById(R.id.txtPriceLstMain)).getText().toString().split(" ")[0]);
    }

    @Test
    public void forbiddenCategoryShowsForbidTextAndLoginPrompt() throws Exception {
        openCategoryRow(allCategories(), "Laptops");
        CategoryActivity page = AppRun.next(CategoryActivity.class, 5000);
        // A forbidden category shows the ForbidText setting and a login prompt instead of content.
        assertEquals(MySettings.ForbidText, ((TextView) page.findViewById(R.id.txtEmptyListCategory)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lnrLoginNotAccess).getVisibility());
    }

    static ListProductActivity search(String text) throws Exception {
        home().findViewById(R.id.imgSearchAction).performClick();
        SearchActivity search = AppRun.next(SearchActivity.class, 5000);
        ((EditText) search.findViewById(R.id.edtSearchActivity)).setText(text);
        search.findViewById(R.id.lnrActionSearch).performClick();
        ListProductActivity list = AppRun.next(ListProductActivity.class, 5000);
        until(() -> G.item_products.size() > 0, "search result");
        return list;
    }

    /**
     * Same reflective read of the SuperToast queue head as the cart tests. Returns an empty string
     * when no toast is queued.
     */
    static String latestSuperToast() throws Exception {
        Class<?> m = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
        java.lang.reflect.Method gi = m.getDeclaredMethod("getInstance");
        gi.setAccessible(true);
        java.lang.reflect.Field q = m.getDeclaredField("mQueue");
        q.setAccessible(true);
        SuperToast t = ((java.util.Queue<SuperToast>) q.get(gi.invoke(null))).peek();
        return t == null ? "" : t.getText().toString();
    }

    @Test
    public void searchButtonAndKeyboardOpenMatchingProductsAndEmptyTextIsRefused() throws Exception {
        home().findViewById(R.id.imgSearchAction).performClick();
        SearchActivity search = AppRun.next(SearchActivity.class, 5000);
        EditText text = search.findViewById(R.id.edtSearchActivity);
        search.findViewById(R.id.lnrActionSearch).performClick();
        AppRun.run(300);
        // An empty search box starts no screen and only shows the refusal toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("لطفا یک متن برای جستجو وارد کنید", latestSuperToast());

        text.setText("phone");
        search.findViewById(R.id.lnrActionSearch).performClick();
        ListProductActivity list = AppRun.next(ListProductActivity.class, 5000);
        until(() -> G.item_products.size() > 0, "search result");
        // "phone" matches two products, and the list title is the search text.
        assertEquals(List.of("Smart phone X", "Basic phone"), products());
        assertEquals("phone", list.getTitle().toString());

        text.setText("jeans");
        // The keyboard's search action works like the button and opens a new list holding only
        // Jeans.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.next(ListProductActivity.class, 5000);
        until(() -> products().equals(List.of("Jeans")), "keyboard search");
    }

    @Test
    public void barcodeScanOpensProductsWithThatSerial() throws Exception {
        home().findViewById(R.id.imgSearchAction).performClick();
        SearchActivity search = AppRun.next(SearchActivity.class, 5000);
        // Reports a camera to the package manager, so the barcode tap is expected to start the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        search.findViewById(R.id.txtBarCodeReaderSearch).performClick();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimpleScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is only created and is handed a CODE_128 result directly instead of a camera
        // read.
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, scan).create().get();
        scanner.handleResult(new Result("JN-102", null, null, BarcodeFormat.CODE_128));
        ListProductActivity list = AppRun.next(ListProductActivity.class, 5000);
        until(() -> G.item_products.size() > 0, "scan result");
        assertEquals(List.of("Jeans"), products());
        // The scanned text becomes the list title, and products with that serial are listed.
        assertEquals("JN-102", list.getTitle().toString());
    }

    @Test
    public void brandsListOpensTheBrandsProducts() throws Exception {
        home().findViewById(R.id.txtGoBrands).performClick();
        BrandsActivity brands = AppRun.next(BrandsActivity.class, 5000);
        // Three brands are expected. Row 2 is Techno, which has three products.
        until(() -> G.item_brands.size() == 3, "brands");
        assertTrue(AppRun.overHttps("GET /api/brand"));
        ListView lst = brands.findViewById(R.id.lstBrand);
        row(lst, 2).performClick();
        ListProductActivity list = AppRun.next(ListProductActivity.class, 5000);
        until(() -> G.item_products.size() > 0, "brand products");
        assertEquals("Techno", list.getTitle().toString());
        assertEquals(List.of("Smart phone X", "Basic phone", "Laptop Pro"), products());
    }

    @Test
    public void favouritesListShowsTheUsersFavourites() throws Exception {
        home();
        LoginActivity.Login("ali", "123456");
        AppRun.next(HomeActivity.class, 10000).findViewById(R.id.txtGoFavorites).performClick();
        ListProductActivity list = AppRun.next(ListProductActivity.class, 5000);
        until(() -> G.item_products.size() > 0, "favourites");
        assertEquals(List.of("Smart phone X"), products());
        // Favourites need the login above, and the list takes its title from the favorites string.
        assertEquals(list.getString(R.string.favorites), list.getTitle().toString());
    }

    @Test
    public void productRowsShowPriceRulesInEveryViewAndOpenTheProduct() throws Exception {
        // search("r") returns six products in server order. Below, position 0 has a struck price,
        // 2 is not available, 4 has a forbidden price and 5 is a forbidden product.
        ListProductActivity list = search("r");
        assertEquals(List.of("Smart phone X", "Cotton shirt", "Summer dress", "Novel", "Laptop Pro", "Old atlas"), products());
        // The same price rules are checked in each of the three adapter views the flipper switches
        // between.
        for (AdapterView<?> view : new AdapterView<?>[]{ListProductActivity.lstListProduct, ListProductActivity.lstListProduct_tileList, ListProductActivity.lstListProductLarge}) {
            View struck = row(view, 0), dress = row(view, 2), forbidden = row(view, 4);
            TextView old = struck.findViewById(R.id.txtOffPriceListProduct);
            assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            assertEquals("15,000,000", old.getText().toString().split(" ")[0]);
            assertEquals("14,000,000", ((TextView) struck.findViewById(R.id.txtPriceListProduct)).getText().toString().split(" ")[0]);
            assertEquals(MySettings.ProductNotAvailableTex, ((TextView) dress.findViewById(R.id.txtCountListProduct)).getText().toString());
            assertEquals(MySettings.ForbidPriceText, ((TextView) forbidden.findViewById(R.id.txtPriceListProduct)).getText().toString());
        }
        // showPrice is static, so the finally block restores it and later tests still see prices.
        MySettings.showPrice = false;
        try {
            for (AdapterView<?> view : new AdapterView<?>[]{ListProductActivity.lstListProduct, ListProductActivity.lstListProduct_tileList, ListProductActivity.lstListProductLarge}) {
                View struck = row(view, 0);
                // Rows built after the change hide both the price and the old price.
                assertNotEquals(View.VISIBLE, struck.findViewById(R.id.txtPriceListProduct).getVisibility());
                assertNotEquals(View.VISIBLE, struck.findViewById(R.id.txtOffPriceListProduct).getVisibility());
            }
        } finally {
            MySettings.showPrice = true;
        }
        // Lets pending work finish before the view switching below.
        AppRun.run(2500);
        int first = ListProductActivity.productList_viewFlipper.getDisplayedChild();
        for (int k = 1; k <= 3; k++) {
            list.findViewById(R.id.imgfloatBtn).performClick();
            AppRun.run(500);
            // Each float-button click moves the flipper one child on, wrapping over three.
            // Starting from child 2, three clicks give 0, 1 and 2.
            assertEquals((first + k) % 3, ListProductActivity.productList_viewFlipper.getDisplayedChild());
        }
        // Position 5 is Old atlas. A forbidden product only shows a toast and opens nothing.
        ListProductActivity.lstListProduct.performItemClick(null, 5, 5);
        assertEquals(MySettings.ProductForbiddenText, latestSuperToast());
        // Position 1 is Cotton shirt, product 101, which opens the product screen with the Forbid
        // extra set.
        ListProductActivity.lstListProduct.performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SingleProductActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(101, open.getIntExtra("IdProduct", 0));
        assertTrue(open.getBooleanExtra("Forbid", false));
    }

    @Test
    public void sortChoicesOrderTheListByTheirComparators() throws Exception {
        ListProductActivity list = search("r");
        list.findViewById(R.id.lnrSelectSort).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.RadioGroup group = dialog.findViewById(R.id.radioGroupSort);
        // Each order is read straight after check with no wait, so the sort is applied in place at
        // once. radioSort brings back the server order and CountSort 0.
        group.check(R.id.radioNews);
        assertEquals(List.of("Old atlas", "Novel", "Laptop Pro", "Smart phone X", "Summer dress", "Cotton shirt"), products());
        group.check(R.id.radioPriceAzZiad);
        assertEquals(List.of("Smart phone X", "Summer dress", "Old atlas", "Cotton shirt", "Novel", "Laptop Pro"), products());
        group.check(R.id.radioPriceAzKam);
        assertEquals(List.of("Laptop Pro", "Novel", "Cotton shirt", "Old atlas", "Summer dress", "Smart phone X"), products());
        group.check(R.id.radioSort);
        assertEquals(List.of("Smart phone X", "Cotton shirt", "Summer dress", "Novel", "Laptop Pro", "Old atlas"), products());
        assertEquals(0, ListProductActivity.CountSort);
    }

    static FilterActivity openFilter(ListProductActivity list) throws Exception {
        // Cleared so that the wait for five groups sees a fresh load, not the groups from an
        // earlier open.
        G.item_filter.clear();
        list.findViewById(R.id.lnrFilteringProducts).performClick();
        FilterActivity filter = AppRun.next(FilterActivity.class, 5000);
        until(() -> G.item_filter.size() == 5, "filter groups");
        return filter;
    }

    static View option(FilterActivity filter, int group, int option) {
        // Selects the group in the left title list, then builds the option row from the right
        // list, which holds that group's options.
        row(filter.findViewById(R.id.plist_filter_titles_list), group).performClick();
        return row(filter.findViewById(R.id.plist_filter_left_list), option);
    }

    static ListProductActivity menList() throws Exception {
        openCategoryRow(allCategories(), "Men");
        ListProductActivity list = AppRun.next(ListProductActivity.class, 5000);
        until(() -> G.item_products.size() == 2, "products of Men");
        return list;
    }

    static void apply(ListProductActivity list, FilterActivity filter) throws Exception {
        filter.findViewById(R.id.plist_do_filter_btn).performClick();
        // Robolectric does not deliver the result by itself, so the filter's result code and
        // intent are handed to the list as an activity result. The list reloads during the 1.5 s
        // run.
        shadowOf(list).receiveResult(new Intent(list, FilterActivity.class), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppRun.run(1500);
    }

    @Test
    public void filterReloadsTheListThroughAdvSearchWithTheChosenOptions() throws Exception {
        ListProductActivity list = menList();
        // Switches the list view once before filtering. The check after the reload reads whichever
        // child is displayed.
        list.findViewById(R.id.imgfloatBtn).performClick();
        FilterActivity filter = openFilter(list);
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < 5; i++) groups.append(G.item_filter.get(i).name).append('|');
        // The two category groups come first, then the brand, price range and stock groups, in
        // that order.
        assertEquals("Fit|Season|برند|بازه قیمت|" + MySettings.DepotText + "|", groups.toString());
        assertEquals(List.of("Blue Line", "Denim Co"), List.of(G.item_filter.get(2).optionsFilters.get(0).name, G.item_filter.get(2).optionsFilters.get(1).name));

        option(filter, 1, 0).findViewById(R.id.txtSelectedFilter).performClick();
        option(filter, 2, 1).findViewById(R.id.txtSelectedFilter).performClick();
        Spinner from = option(filter, 3, 0).findViewById(R.id.filter_from_price);
        List<String> steps = new ArrayList<>();
        // Item 0 is not a price and is skipped. The steps run from 250,000 to 480,000 in (480,000
        // − 250,000) / 10 = 23,000 steps, eleven values in all.
        for (int i = 1; i < from.getAdapter().getCount(); i++) steps.add(from.getAdapter().getItem(i).toString().split(" ")[0]);
        assertEquals(List.of("250,000", "273,000", "296,000", "319,000", "342,000", "365,000", "388,000", "411,000", "434,000", "457,000", "480,000"), steps);
        // Position 2 is 273,000, the second step, because position 0 is not a price.
        from.getOnItemSelectedListener().onItemSelected(from, null, 2, 2);
        ((android.widget.CompoundButton) filter.findViewById(R.id.filter_exist_status)).setChecked(true);
        apply(list, filter);

        // The reload request carries one chosen option as filters[0], MinPrice 273000.0 with
        // MaxPrice -1.0, category 11, minquantity 1 and Brands=2.
        assertTrue(ListProductActivity.Url, ListProductActivity.Url.startsWith("http://shop.example/api/product/AdvSearch?&filters[0].Id=3&filters[0].FilterId=2&MaxPrice=-1.0&maxrate=-1&MinPrice=273000.0&cats=11&minquantity=1&Brands=2"));
        until(() -> products().equals(List.of("Jeans")), "filtered list");
        View[] views = {ListProductActivity.lstListProduct, ListProductActivity.lstListProduct_tileList, ListProductActivity.lstListProductLarge};
        // The reload must leave the displayed list view visible.
        assertEquals(View.VISIBLE, views[ListProductActivity.productList_viewFlipper.getDisplayedChild()].getVisibility());

        openFilter(list).findViewById(R.id.plist_filter_close_btn).performClick();
        // Closing a reopened filter without applying keeps the minimum price chosen earlier.
        assertEquals(273000.0, ir.eltevan.app.chidane.library.FilterItems.min_price, 0);
    }

    @Test
    public void reopenedFilterShowsOptionAndBrandTicksApart() throws Exception {
        ListProductActivity list = menList();
        FilterActivity filter = openFilter(list);
        option(filter, 1, 0).findViewById(R.id.txtSelectedFilter).performClick();
        option(filter, 2, 1).findViewById(R.id.txtSelectedFilter).performClick();
        apply(list, filter);

        filter = openFilter(list);
        // Group 0 option 1 was never chosen, while group 1 option 0 and brand option 1 were.
        // Option and brand ticks are read apart.
        assertFalse(((CheckBox) option(filter, 0, 1).findViewById(R.id.itemLeftListFilterDialog_CB_tick)).isChecked());
        assertTrue(((CheckBox) option(filter, 1, 0).findViewById(R.id.itemLeftListFilterDialog_CB_tick)).isChecked());
        assertTrue(((CheckBox) option(filter, 2, 1).findViewById(R.id.itemLeftListFilterDialog_CB_tick)).isChecked());

        // A tick followed by close, without applying, must not be kept.
        option(filter, 0, 1).findViewById(R.id.txtSelectedFilter).performClick();
        filter.findViewById(R.id.plist_filter_close_btn).performClick();
        filter = openFilter(list);
        assertFalse(((CheckBox) option(filter, 0, 1).findViewById(R.id.itemLeftListFilterDialog_CB_tick)).isChecked());
    }

    @Test
    public void failedReloadsFallBackToTheirOwnCacheFiles() throws Exception {
        // Loads the Men products and the home screen while the server runs, so both have been
        // fetched before it stops.
        menList();
        home();
        CategoryActivity page = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(G.context, CategoryActivity.class).putExtra("Title", "Electronics").putExtra("IdParent", 2)).setup().get();
        until(() -> CategoryActivity.expListCategory.getExpandableListAdapter() != null, "tree");
        // Expands both Electronics groups while online, so their children have been fetched once.
        for (int g : new int[]{0, 1}) {
            View header = CategoryActivity.expListCategory.getExpandableListAdapter().getGroupView(g, false, null, CategoryActivity.expListCategory);
            CategoryActivity.expListCategory.performItemClick(header, CategoryActivity.expListCategory.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(g)), g);
            until(() -> CategoryActivity.expListCategory.isGroupExpanded(g), "group " + g);
        }
        // From here requests fail. The finally block restarts the server for later tests.
        AppRun.stopServer();
        try {
            View phones = CategoryActivity.expListCategory.getExpandableListAdapter().getGroupView(0, false, null, CategoryActivity.expListCategory);
            CategoryActivity.expListCategory.performItemClick(phones, 0, 0);
            until(() -> CategoryActivity.expListCategory.isGroupExpanded(0), "cached children");
            // Expanding Phones again offline shows the child read earlier, Android phones.
            assertEquals("Android phones", ((ir.eltevan.app.chidane.service.ItemChildCategory) CategoryActivity.expListCategory.getExpandableListAdapter().getChild(0, 0)).name);

            ListProductActivity list = Robolectric.buildActivity(ListProductActivity.class, new Intent(G.context, ListProductActivity.class)
                    .putExtra("IdParentProduct", 11).putExtra("Title", "Men").putExtra("IsCategory", true)).setup().get();
            // A Men list built anew offline still fills with its two products.
            until(() -> G.item_products.size() == 2, "cached products");

            // With no active network, the list is rebuilt and given 10 s, and the same two
            // products must remain.
            shadowOf((android.net.ConnectivityManager) G.context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            Robolectric.buildActivity(ListProductActivity.class, list.getIntent()).setup();
            AppRun.run(10000);
            assertEquals(List.of("Cotton shirt", "Jeans"), products());
        } finally {
            AppRun.startServer();
        }
    }
}
