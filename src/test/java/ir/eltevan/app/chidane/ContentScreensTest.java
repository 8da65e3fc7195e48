/*
 * Robolectric tests that drive the app's content screens (news, FAQ, polls, blog, contact and
 * settings) by clicking real views and then checking list rows, view visibility, sent intents and
 * the requests reported by AppRun.overHttps. Each test enters through start() or login(), which
 * launch the splash screen and wait for the home screen. The helpers tap(), open() and
 * AppRun.next() then move from screen to screen. Screens keep their lists and options in static
 * fields such as NewsActivity.lstNews, FaqActivity.CatId and Urls.SHOP_ID, so the tests read and
 * set those directly and shop() puts SHOP_ID back to "1" after each test.
 */
package ir.eltevan.app.chidane;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ir.eltevan.app.chidane.activity.*;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SetNavigationDrawerPostsBlog;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import www.photonsec.ir.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, before any screen is launched; the counts the tests
        // expect, such as five news rows for shop "1" and none for shop "2", depend on what this
        // server answers.
        AppRun.startServer();
    }

    @After
    public void shop() throws Exception {
        AppRun.settle();
        // SHOP_ID is static and some tests switch it to "2", so it is set back here and the next
        // test does not start in the other shop.
        Urls.SHOP_ID = "1";
    }

    static HomeActivity start() throws Exception {
        // Set before the launch so the whole startup runs against shop "1" even when a test
        // changed it earlier.
        Urls.SHOP_ID = "1";
        AppRun.launch(SplashScreenActivity.class);
        return AppRun.next(HomeActivity.class, 20000);
    }

    static HomeActivity login(String user) throws Exception {
        // The home screen returned by start() is dropped; callers work on the HomeActivity that
        // appears after the login, always using the fixed password "123456".
        start();
        LoginActivity.Login(user, "123456");
        return AppRun.next(HomeActivity.class, 20000);
    }

    static void tones(android.net.Uri... uris) {
        // Registers each URI as playable media of 1000 ms with no preparation delay, so a
        // MediaPlayer given one of these sources can prepare instead of failing in the test.
        for (android.net.Uri u : uris)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), u), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static <T extends Activity> T tap(Activity a, int id, Class<T> next) throws Exception {
        // Throws a NullPointerException if the activity has no view with this id; the wait limit
        // for the next screen is 10000.
        a.findViewById(id).performClick();
        return AppRun.next(next, 10000);
    }

    /** Opens a screen as the app's shortcuts and menus do, with no extras. */
    static <T extends Activity> T open(Class<T> cls) {
        // setup() runs create, start and resume on a default intent, so the screen falls back to
        // static state such as Urls.SHOP_ID or FaqActivity.CatId.
        return AppRun.show(org.robolectric.Robolectric.buildActivity(cls).setup().get());
    }

    static View row(ListView l, int i) {
        // Builds a fresh row with no recycled view, so it reflects the adapter's data rather than
        // what is on screen; clicks on it only work through listeners the adapter attaches to the
        // row.
        return l.getAdapter().getView(i, null, l);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets the app run, then returns the next intent it sent. */
    static Intent sent() throws Exception {
        AppRun.run(1500);
        // Each call takes one intent off the application's queue, so calls must follow the order
        // of the clicks; the result is null if nothing was started.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newsListsActiveNewestFirst() throws Exception {
        tap(start(), R.id.txtGoNewsDrawer, NewsActivity.class);
        AppRun.run(2000);
        assertEquals(5, NewsActivity.lstNews.getAdapter().getCount());
        assertEquals("New phones", text(row(NewsActivity.lstNews, 0), R.id.txtTitleNews));
        assertEquals(View.GONE, NewsActivity.Newsempty.getVisibility());

        // Reopening without extras makes the news screen reload for shop "2", and lstNews and
        // Newsempty now point at the new screen's views.
        Urls.SHOP_ID = "2";
        open(NewsActivity.class);
        AppRun.run(2000);
        assertEquals(View.VISIBLE, NewsActivity.Newsempty.getVisibility());
    }

    @Test
    public void newsRowOpensByContentType() throws Exception {
        tap(start(), R.id.txtGoNewsDrawer, NewsActivity.class);
        AppRun.run(2000);
        // Rows 0 to 4 cover five content types, and each boolean default is the opposite of the
        // expected value, so a missing extra fails: row 0 is read with default false and must be
        // true, row 2 with default true and must be false.
        row(NewsActivity.lstNews, 0).findViewById(R.id.rippleViewNews).performClick();
        assertTrue(AppRun.next(WebViewActivity.class, 5000).getIntent().getBooleanExtra("StateUrl", false));
        row(NewsActivity.lstNews, 1).findViewById(R.id.rippleViewNews).performClick();
        assertEquals("<p>Up to 20% off.</p>", AppRun.next(WebViewMenuActivity.class, 5000).getIntent().getStringExtra("Content"));
        row(NewsActivity.lstNews, 2).findViewById(R.id.rippleViewNews).performClick();
        assertFalse(AppRun.next(WebViewActivity.class, 5000).getIntent().getBooleanExtra("StateUrl", true));
        row(NewsActivity.lstNews, 3).findViewById(R.id.rippleViewNews).performClick();
        // The browser is not one of the app's screens, so its intent is read through sent() rather
        // than AppRun.next.
        Intent browser = sent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://store.example/fa/blog", browser.getDataString());
        row(NewsActivity.lstNews, 4).findViewById(R.id.rippleViewNews).performClick();
        assertNotNull(AppRun.next(CategoryActivity.class, 10000));
    }

    @Test
    public void faqCategoryOpensItsQuestionsAndAnswer() throws Exception {
        tap(start(), R.id.txtGoFaq, FaqCategoryActivity.class);
        AppRun.run(2000);
        assertEquals("Delivery", text(row(FaqCategoryActivity.lstFaq, 1), R.id.txtTitle));
        row(FaqCategoryActivity.lstFaq, 1).performClick();
        AppRun.next(FaqActivity.class, 5000);
        AppRun.run(2000);
        assertEquals(1, FaqActivity.lstFaq.getAdapter().getCount());
        // The trailing "?" lets the check match the question-list request whatever query string
        // follows.
        assertTrue(AppRun.overHttps("GET /api/faq?"));
        row(FaqActivity.lstFaq, 0).performClick();
        assertEquals("<p>Two days.</p>", AppRun.next(WebViewMenuActivity.class, 5000).getIntent().getStringExtra("Content"));
    }

    @Test
    public void faqWithoutCategoryShowsUncategorised() throws Exception {
        start();
        // FaqActivity takes its category from the static CatId, so it must be set before open(),
        // which passes no extras.
        FaqActivity.CatId = 2;
        open(FaqActivity.class);
        AppRun.run(2000);
        assertEquals("Who are you?", text(row(FaqActivity.lstFaq, 0), R.id.txtQuestion));
    }

    @Test
    public void pollVoteSendsChosenGroupAndMessage() throws Exception {
        // Reset before the vote and checked again at the end, so voting must leave the bank
        // account id untouched.
        InfoBuy.BANK_ACCOUNT_ID = 0;
        PollActivity poll = tap(login("ali"), R.id.txtGoPoll, PollActivity.class);
        AppRun.run(2000);
        ListView options = (ListView) poll.findViewById(R.id.lstVoteAnswer);
        row(options, 1).findViewById(R.id.radioAnswer).performClick();
        ((android.widget.Spinner) poll.findViewById(R.id.spinnerGroupPoll)).setSelection(0);
        ((TextView) poll.findViewById(R.id.edtMessagePoll)).setText("Nice shop");
        poll.findViewById(R.id.btnAddPoll).performClick();

        ReviewPollActivity review = AppRun.next(ReviewPollActivity.class, 10000);
        AppRun.run(2000);
        // The chosen second answer holds one of the votes, so its row shows %50; the spacing of
        // the expected string must match exactly.
        assertEquals("%50 Good ( 1 نظر  ) ", text(row((ListView) review.findViewById(R.id.lstVoteAnswer), 1), R.id.txtTitleStat));
        // Group 0 is the one picked in the spinner, so the message appears under that group's
        // comments.
        assertTrue(comments(review, 0).contains("ali: Nice shop"));
        assertEquals(0, InfoBuy.BANK_ACCOUNT_ID);
    }

    static String messages(Activity a) {
        ListView l = (ListView) a.findViewById(R.id.lstCommentsPoll);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            s.append(text(row(l, i), R.id.txtUserNameCommentPoll)).append(": ").append(text(row(l, i), R.id.txtMsgCommentPoll)).append("\n");
        return s.toString();
    }

    static String comments(Activity review, int group) throws Exception {
        // The click goes to the group row's title view, which is where the adapter's listener is
        // expected.
        row((ListView) review.findViewById(R.id.lstGroups), group).findViewById(R.id.txtTitleStat).performClick();
        Activity a = AppRun.next(ReviewCommentsPollActivity.class, 5000);
        AppRun.run(2000);
        return messages(a);
    }

    @Test
    public void pollVotedOpensResultsWithGroupComments() throws Exception {
        // This user has already voted, so the poll screen hands over straight to the results
        // screen.
        tap(login("courier"), R.id.txtGoPoll, PollActivity.class);
        ReviewPollActivity review = AppRun.next(ReviewPollActivity.class, 10000);
        AppRun.run(2000);
        // Group 1 is checked first to show the "Great" comment is listed only under group 0.
        assertFalse(comments(review, 1).contains("Great"));
        assertTrue(comments(review, 0).contains("courier: Great"));
    }

    @Test
    public void pollGuestGetsLoginAndNoPollSaysSo() throws Exception {
        PollActivity poll = tap(start(), R.id.txtGoPoll, PollActivity.class);
        assertEquals(View.VISIBLE, poll.findViewById(R.id.lnrNotAccessPoll).getVisibility());
        tap(poll, R.id.lnrLoginNotAccessPoll, LoginActivity.class);

        // Switched before logging in, so both the login and the reopened poll screen use shop "2".
        Urls.SHOP_ID = "2";
        LoginActivity.Login("ali", "123456");
        AppRun.next(HomeActivity.class, 20000);
        poll = open(PollActivity.class);
        AppRun.run(2000);
        assertEquals(View.VISIBLE, poll.findViewById(R.id.txtEmptyPoll).getVisibility());
    }

    @Test
    public void blogPostsTreeFilterAndContent() throws Exception {
        BlogPostsActivity posts = tap(start(), R.id.txtGoBlogDrawer, BlogPostsActivity.class);
        AppRun.run(2000);
        ListView list = (ListView) posts.findViewById(R.id.lastPostsBlog);
        assertEquals("Summer colours", text(row(list, 0), R.id.txtTitleBlogPosts));
        assertTrue(AppRun.overHttps("GET /api/blog?"));
        SetActionBar.searchView.setQuery("phone", false);
        // No AppRun.run follows, so the adapter must apply the filter during setQuery itself.
        assertEquals(1, list.getAdapter().getCount());

        ExpandableListView tree = SetNavigationDrawerPostsBlog.lstCategoryBlog;
        // Clicking group 0 loads its categories, and the 2000 wait lets the children arrive before
        // child 0 is built.
        tree.performItemClick(tree.getExpandableListAdapter().getGroupView(0, false, null, tree), 0, 0);
        AppRun.run(2000);
        tree.getExpandableListAdapter().getChildView(0, 0, true, null, tree).findViewById(R.id.lblListItemBlog).performClick();
        posts = AppRun.next(BlogPostsActivity.class, 5000);
        AppRun.run(2000);
        list = (ListView) posts.findViewById(R.id.lastPostsBlog);
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).performClick();
        BlogContentActivity content = AppRun.next(BlogContentActivity.class, 5000);
        AppRun.run(2000);
        assertEquals("Summer colours", ((TextView) content.findViewById(R.id.txtTitleContentPostBlog)).getText().toString());
        assertNotEquals("", ((TextView) content.findViewById(R.id.txtDatePostContent)).getText().toString());
        content.findViewById(R.id.imgSharePostBlog).performClick();
        // sent() returns a chooser intent; the share intent itself travels inside EXTRA_INTENT.
        Intent share = sent().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the post title, a newline, then the post link.
        assertEquals("Summer colours\nstore.example/fa/blog/post/2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void blogListFromMenuListsCategories() throws Exception {
        ListView menu = (ListView) start().findViewById(R.id.lstMenuPart2);
        // The wait lets the menu fill before its last row, the blog entry, is read.
        AppRun.run(1000);
        row(menu, menu.getAdapter().getCount() - 1).performClick();
        BlogListActivity blogs = AppRun.next(BlogListActivity.class, 5000);
        AppRun.run(2000);
        assertEquals(3, ((ListView) blogs.findViewById(R.id.lstBlogListCategory)).getAdapter().getCount());
    }

    @Test
    public void contactShowsMapDialerAndSendsMessage() throws Exception {
        AboutActivity about = tap(start(), R.id.txtContactDrawer, AboutActivity.class);
        about.findViewById(R.id.imgCallAbout).performClick();
        assertEquals("tel:09120000000", sent().getDataString());
        about.findViewById(R.id.imgGoMapActivity).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:35.689,51.389", sent().getDataString());
        int[] ids = {R.id.edtNameContact, R.id.edtMobileContact, R.id.edtEmailContact, R.id.edtMessageContact};
        // Each field gets "x" plus its id, so every field is non-empty and distinct before the
        // email is cleared.
        for (int id : ids) ((TextView) about.findViewById(id)).setText("x" + id);
        ((TextView) about.findViewById(R.id.edtEmailContact)).setText("");
        about.findViewById(R.id.btnSendMessage).performClick();
        AppRun.run(1500);
        assertNotNull(((TextView) about.findViewById(R.id.edtEmailContact)).getError());
        // The failed send must keep what was typed, shown by the name field still holding its
        // value.
        assertEquals("x" + R.id.edtNameContact, ((TextView) about.findViewById(R.id.edtNameContact)).getText().toString());

        ((TextView) about.findViewById(R.id.edtEmailContact)).setText("a@b.example");
        about.findViewById(R.id.btnSendMessage).performClick();
        AppRun.run(2000);
        // After a valid send every field is cleared.
        for (int id : ids) assertEquals("", ((TextView) about.findViewById(id)).getText().toString());
        assertTrue(AppRun.overHttps("POST /api/message"));
    }

    @Test
    public void settingsSaveDirectionAndNotificationsThenRestart() throws Exception {
        android.net.Uri picked = android.net.Uri.parse("content://media/internal/audio/media/7");
        // Both the default notification tone and the picked tone are registered so the settings
        // screen can prepare either one.
        tones(android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION), picked);
        SettingsActivity settings = tap(start(), R.id.txtSettingsDrawer, SettingsActivity.class);
        settings.findViewById(R.id.txtShareLinkAppSettings).performClick();
        Intent link = sent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("store.example/upload/app.apk", link.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.lnrChooseRingTone).performClick();
        Intent pick = sent();
        // Feeds the picker's request back as an OK result carrying the picked URI, as the system
        // picker would.
        Shadows.shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), SharedPanel.readToneNotification());

        ((RadioButton) settings.findViewById(R.id.radioEnglish)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.RadioOffNotification)).setChecked(true);
        settings.findViewById(R.id.lnrSaveSettings).performClick();
        // Saving restarts the app from the splash screen, so the stored options are read again on
        // the way back to home.
        AppRun.next(SplashScreenActivity.class, 5000);
        AppRun.next(HomeActivity.class, 20000);
        assertTrue(SharedPanel.ReadLeftToRight());
        assertFalse(SharedPanel.ReadStatusNotification());
        // After the restart the splash text starts with "Last Update", matching the English
        // choice.
        assertTrue(SplashScreenActivity.txtLastUpdate.getText().toString().startsWith("Last Update"));
    }
}
