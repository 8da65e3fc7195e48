/*
 * Drives the gallery screens under Robolectric against the local server that AppRun starts once
 * for the class. Before each test the app is cold-started from the splash screen and given up to
 * 20 s to reach the home screen, and after each test AppRun.settle drains background work. Grids
 * are polled until their adapters have rows, and rows are clicked directly. The intents the app
 * queues are then either opened as activities through AppRun.next or read raw from the shadow
 * application to check video and share intents.
 */
package ir.eltevan.app.chidane;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.ShopGalleryActivity;
import ir.eltevan.app.chidane.activity.ShopGalleryGroupActivity;
import ir.eltevan.app.chidane.activity.ShopImageActivity;
import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import www.photonsec.ir.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void start() throws Exception {
        AppRun.launch(SplashScreenActivity.class);
        AppRun.next(HomeActivity.class, 20000);
    }

    /**
     * Polls up to 50 rounds of AppRun.run(200), about 10 s or more, until the adapter exists and
     * has rows; it returns the grid either way, so an empty grid shows up as a failed count
     * assertion.
     */
    static GridView filled(GridView grid) throws InterruptedException {
        for (int i = 0; i < 50 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) AppRun.run(200);
        return grid;
    }

    /**
     * Builds a fresh, detached row with no convertView and clicks it, so only click listeners set
     * inside getView fire, never the grid's item-click listener.
     */
    static void tap(GridView grid, int i) {
        grid.getAdapter().getView(i, null, grid).performClick();
    }

    /**
     * Pops the next queued activity intent; each call consumes one, and it returns null when the
     * queue is empty.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void drawerGalleryOpensGroupsImagesAndVideos() throws Exception {
        SetNavigationDrawer.txtVideoDrawer.performClick();
        GridView groups = filled(AppRun.next(ShopGalleryGroupActivity.class, 3000).findViewById(R.id.gridViewGroupGallery));
        assertEquals(2, groups.getAdapter().getCount());
        tap(groups, 0);
        ShopGalleryActivity gallery = AppRun.next(ShopGalleryActivity.class, 3000);
        GridView items = filled(gallery.findViewById(R.id.gridViewShopGallery));
        assertEquals(3, items.getAdapter().getCount());
        // Row 1 is a video, so instead of opening an activity the app is expected to queue an
        // ACTION_VIEW intent typed video/mp4.
        tap(items, 1);
        Intent video = started();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertTrue(video.getData().toString().endsWith("upload/v2.mp4"));
        tap(items, 0);
        ShopImageActivity image = AppRun.next(ShopImageActivity.class, 3000);
        // Gives the image two seconds to load before the share button is pressed.
        AppRun.run(2000);
        image.findViewById(R.id.imgShareImageGalleryShop).performClick();
        // The share intent arrives wrapped in a chooser, so the ACTION_SEND intent is read from
        // its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("image.jpg"));
    }

    @Test
    public void imageAfterAVideoOpensAtItsImageIndex() throws Exception {
        // Opens gallery 1 directly from the current activity with the Id and Title extras,
        // skipping the drawer; AppRun.next then picks the queued intent up.
        G.currentActivity.startActivity(new Intent(G.context, ShopGalleryActivity.class).putExtra("Id", 1).putExtra("Title", "Store photos"));
        GridView items = filled(AppRun.next(ShopGalleryActivity.class, 3000).findViewById(R.id.gridViewShopGallery));
        // Row 2 follows a video, so the check is that the pager shows ga2.jpg from
        // G.item_shop_image, not whatever sits at grid position 2.
        tap(items, 2);
        AppRun.next(ShopImageActivity.class, 3000);
        int page = ShopImageActivity.pagerGalleryShopImage.getCurrentItem();
        assertTrue(G.item_shop_image.get(page).link.endsWith("ga2.jpg"));
    }
}
