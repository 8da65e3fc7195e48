/*
 * Tests the traders' room screen that Home opens from its shortcut of link type 13: its title, its
 * ad list, posting ads, its member list, and the errors shown to guests and to shops without a
 * room. start logs out, clears G.Room, writes credentials and launches the splash, then waits for
 * Home's grid and, when logged in, for a session cookie. Ad rows are produced by creating and
 * binding view holders directly instead of through layout. Toast text is found by walking every
 * view that the shadow WindowManager holds.
 */
package ir.eltevan.app.chidane;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.RoomAdsActivity;
import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.adapter.AdsFragment;
import ir.eltevan.app.chidane.adapter.RoomAdsAdapter;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import www.photonsec.ir.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    @After
    public void settle() throws Exception {
        // Lets pending app work finish after each test.
        AppRun.settle();
    }

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /** Starts the app as ali (silent re-login) or as a guest. */
    static void start(boolean ali) throws Exception {
        // Logging out and clearing G.Room keep a previous test's session and room from affecting
        // this start.
        SharedPanel.logOut();
        G.Room = null;
        SharedPanel.Write("User", "UserName", ali ? "ali" : "");
        SharedPanel.Write("User", "Password", ali ? "123456" : "");
        AppRun.launch(SplashScreenActivity.class);
        AppRun.next(HomeActivity.class, 20000);
        // Polls at most 50 rounds of 200. Because && binds tighter than ||, the cookie is waited
        // for only when starting as the logged-in user.
        for (int i = 0; i < 50 && (HomeActivity.grdMain.getAdapter() == null || ali && G.cookie.isEmpty()); i++) AppRun.run(200);
    }

    /** Taps the Home shortcut of link type 13. */
    static void tapRoomShortcut() {
        // Clicks every shortcut of link type 13, using row views built by the grid's adapter; with
        // none, nothing happens.
        GridView grid = HomeActivity.grdMain;
        for (int i = 0; i < G.item_shortcut_home.size(); i++)
            if (G.item_shortcut_home.get(i).link_type == 13) grid.getAdapter().getView(i, null, grid).performClick();
    }

    static RoomAdsActivity room() throws Exception {
        start(true);
        tapRoomShortcut();
        RoomAdsActivity room = AppRun.next(RoomAdsActivity.class, 5000);
        // Waits until the ads list has its adapter, which happens once the room's ads are loaded.
        for (int i = 0; i < 50 && ads(room) == null; i++) AppRun.run(200);
        return room;
    }

    static RoomAdsAdapter ads(RoomAdsActivity room) {
        return (RoomAdsAdapter) ((RecyclerView) room.findViewById(R.id.adsList)).getAdapter();
    }

    static View row(RoomAdsActivity room, int i) {
        RecyclerView list = room.findViewById(R.id.adsList);
        RecyclerView.Adapter a = ads(room);
        // Uses view type 0 and binds position i onto a new holder, so the row is rendered without
        // the list being laid out.
        RecyclerView.ViewHolder h = a.createViewHolder(list, 0);
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View addDialog(RoomAdsActivity room) throws Exception {
        room.findViewById(R.id.addAds).performClick();
        AppRun.run(300);
        // The add-ad form is a fragment with tag "TTTT"; if it is not shown, findFragmentByTag
        // returns null and getView fails.
        return ((AdsFragment) room.getSupportFragmentManager().findFragmentByTag("TTTT")).getView();
    }

    static boolean toasted(int msg) throws InterruptedException {
        // Polls up to 30 times with 200 between tries until the message's text appears in any
        // window.
        for (int i = 0; i < 30 && !toast().contains(G.context.getString(msg)); i++) AppRun.run(200);
        return toast().contains(G.context.getString(msg));
    }

    static String toast() {
        WindowManager wm = (WindowManager) G.context.getSystemService(Context.WINDOW_SERVICE);
        StringBuilder s = new StringBuilder();
        // Collects every TextView's text from every window, each followed by '|', so callers can
        // search the result with contains.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) texts(v, s);
        return s.toString();
    }

    static void texts(View v, StringBuilder s) {
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s);
    }

    @Test
    public void shortcutOpensTheRoomWithItsTitle() throws Exception {
        RoomAdsActivity room = room();
        assertEquals("Traders room", text(room, R.id.roomName));
        // The shortcut also stores the opened room in G.Room with the same title.
        assertEquals("Traders room", G.Room.getTitle());
        assertTrue(!room.isFinishing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void roomListsItsAdsWithOwnAdsMarked() throws Exception {
        RoomAdsActivity room = room();
        int n = ads(room).getItemCount();
        // The last two rows are the buy and sell ads being checked.
        View buy = row(room, n - 2), sell = row(room, n - 1);
        assertEquals("Buying phones", text(buy, R.id.tvTitleAds));
        // The buy ad is the user's own and takes the myads colour; the sell ad takes the sellads
        // colour.
        assertEquals(room.getResources().getColor(R.color.myads), ((ColorDrawable) buy.getBackground()).getColor());
        assertEquals(room.getResources().getColor(R.color.sellads), ((ColorDrawable) sell.getBackground()).getColor());
        // The own buy ad shows the waiting mark and hides its size and price sections.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.waiting).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.llSize).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.priceLL).getVisibility());
        assertEquals(View.VISIBLE, sell.findViewById(R.id.confirmed).getVisibility());
        assertEquals("Tehran", text(sell, R.id.tvLocation));
        assertEquals("09123333333", text(sell, R.id.tvName));
        // Tapping a row opens a dialog with the ad's description.
        sell.performClick();
        assertEquals("Wholesale price", text(ShadowDialog.getLatestDialog().findViewById(R.id.description)));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void postsASellAdWithAPicture() throws Exception {
        RoomAdsActivity room = room();
        int n = ads(room).getItemCount();
        View d = addDialog(room);
        // Switching to sell before filling the form makes the location spinner part of the ad.
        d.findViewById(R.id.sellBtn).performClick();
        ((EditText) d.findViewById(R.id.etTitle)).setText("Selling shoes");
        ((EditText) d.findViewById(R.id.etQuantity)).setText("40");
        ((EditText) d.findViewById(R.id.etPrice)).setText("250000");
        ((EditText) d.findViewById(R.id.etSize)).setText("42");
        ((Spinner) d.findViewById(R.id.mdsLoc)).setSelection(2);
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shoe.png");
        // A few bytes are written to a cache file to serve as the picked picture.
        try (FileOutputStream out = new FileOutputStream(pic)) { out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}); }
        // A provider that gives no cursor, or no row, leaves the picture as it was.
        Uri none = Uri.parse("content://other.test/images/8"), empty = Uri.parse("content://gallery.test/images/9");
        boolean[] closed = {false};
        // The empty URI's cursor reports no first row and records when it is closed.
        shadowOf(room.getContentResolver()).setCursor(empty, new BaseCursor() {
            @Override public boolean moveToFirst() { return false; }
            @Override public void close() { closed[0] = true; }
        });
        for (Uri u : new Uri[]{none, empty}) {
            d.findViewById(R.id.upimg).performClick();
            // Each pick's result is fed back with the data URI, as if the user had chosen it in
            // the picker.
            shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(u));
        }
        // The cursor with no row must still be closed by the app.
        assertTrue(closed[0]);
        Uri uri = Uri.parse("content://gallery.test/images/7");
        shadowOf(room.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            // Only the DATA column maps to index 0 and any other name is -1, while getString
            // returns the file path for any index.
            @Override public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            @Override public String getString(int column) { return pic.getAbsolutePath(); }
            @Override public void close() { }
        });
        d.findViewById(R.id.upimg).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        d.findViewById(R.id.btnSave).performClick();
        // Polls up to 50 rounds until the list grows past its earlier size n.
        for (int i = 0; i < 50 && ads(room).getItemCount() == n; i++) AppRun.run(200);
        View top = row(room, 0);
        assertEquals("Selling shoes", text(top, R.id.tvTitleAds));
        assertEquals("اصفهان", text(top, R.id.tvLocation));
        assertEquals(View.VISIBLE, top.findViewById(R.id.waiting).getVisibility());
        // The saved ad's picture link points under the server's upload/roomads/ path, so the
        // picture was uploaded.
        assertTrue(ads(room).adses.get(0).getPicLink().startsWith("upload/roomads/"));
        // The form fragment is removed after a successful save.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("TTTT"));
    }

    @Test
    public void adDialogOpensAsBuyAndRefusesMissingTitleOrQuantity() throws Exception {
        RoomAdsActivity room = room();
        int n = ads(room).getItemCount();
        View d = addDialog(room);
        // The form opens as a buy ad, so the location spinner is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.mdsLoc).getVisibility());
        d.findViewById(R.id.btnSave).performClick();
        // Saving with an empty title sets an error on the title field.
        assertNotNull(((TextInputLayout) d.findViewById(R.id.tilTitle)).getError());
        ((EditText) d.findViewById(R.id.etTitle)).setText("Buying bags");
        d.findViewById(R.id.btnSave).performClick();
        // With a title but no quantity, the quantity field gets the error instead.
        assertNotNull(((TextInputLayout) d.findViewById(R.id.tilQuantity)).getError());
        AppRun.run(1000);
        // Neither refused save adds an ad.
        assertEquals(n, ads(room).getItemCount());
        ((EditText) d.findViewById(R.id.etQuantity)).setText("5");
        d.findViewById(R.id.btnSave).performClick();
        for (int i = 0; i < 50 && ads(room).getItemCount() == n; i++) AppRun.run(200);
        // The buy ad is saved with sell false and an empty location.
        assertEquals(false, ads(room).adses.get(0).getSell());
        assertEquals("", ads(room).adses.get(0).getLocation());
    }

    @Test
    public void roomTitleListsTheMembers() throws Exception {
        RoomAdsActivity room = room();
        room.findViewById(R.id.roomName).performClick();
        RecyclerView members = ShadowDialog.getLatestDialog().findViewById(R.id.rvMembers);
        for (int i = 0; i < 50 && members.getAdapter() == null; i++) AppRun.run(200);
        // The members list has two entries; position 1 is bound to read its name.
        assertEquals(2, members.getAdapter().getItemCount());
        RecyclerView.ViewHolder h = members.getAdapter().createViewHolder(members, 0);
        members.getAdapter().bindViewHolder(h, 1);
        assertEquals("Reza Karimi", text(h.itemView.findViewById(R.id.tvName)));
    }

    @Test
    public void guestGetsNotLoggedInAndAShopWithoutARoomGetsNoRoom() throws Exception {
        start(false);
        tapRoomShortcut();
        // A guest tapping the shortcut gets the not-logged-in toast and no room is stored.
        assertTrue(toasted(R.string.notLoginError));
        assertNull(G.Room);
        String shop = Urls.SHOP_ID;
        start(true);
        try {
            // Switching SHOP_ID to "2" targets a shop with no room; the finally block restores the
            // original id even if a step throws.
            Urls.SHOP_ID = "2";
            tapRoomShortcut();
            AppRun.run(1000);
        } finally {
            Urls.SHOP_ID = shop;
        }
        // The shop without a room leads to the no-room toast.
        assertTrue(toasted(R.string.noroomError));
    }
}
