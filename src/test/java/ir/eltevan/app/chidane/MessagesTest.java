/*
 * Tests how messages reach the user: pushes handled by the Firebase messaging service, the
 * drawer's message list, and polling by NotificationService. Each test cold-starts the app with a
 * fixed ANDROID_ID, then resets the unread count, notification switch, badge and posted
 * notifications, and reports the app as the foreground task. A push is simulated by building the
 * service and passing a data map whose body holds a message id. Notifications are checked under id
 * 9999, and their content intents are sent to follow the app's routing through the splash screen.
 */
package ir.eltevan.app.chidane;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import ir.eltevan.app.chidane.FirebaseStuff.MyFirebaseMessagingService;
import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.activity.MessagesActivity;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.NotificationService;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import www.photonsec.ir.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @After
    public void settle() throws Exception {
        AppRun.settle();
    }
    /**
     * The home screen reached in start.
     */
    HomeActivity home;
    /**
     * Shadowed later to inspect notification 9999; cleared at the start of every test.
     */
    NotificationManager nm;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void start() throws Exception {
        // Set before the splash screen starts so the fixed device id is already in place whenever
        // the app reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev9");
        AppRun.launch(SplashScreenActivity.class);
        home = AppRun.next(HomeActivity.class, 20000);
        nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Resets shared state so counts and badge assertions start from zero whatever the previous
        // test left behind.
        nm.cancelAll();
        SharedPanel.writeCountNotification(0);
        SharedPanel.WriteStatusNotification(true);
        G.iBadgeMessage = 0;
        inFront(true);
    }

    /**
     * Replaces the running-task list with one task whose top activity is in this package when app
     * is true, or in another package otherwise.
     */
    static void inFront(boolean app) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(app ? G.context.getPackageName() : "other.app", "Main");
        shadowOf((ActivityManager) G.context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
    }

    /**
     * Opens messages from the drawer, waits up to 5 s for the screen, then polls up to 50 rounds
     * of run(200) until the list has an adapter.
     */
    static MessagesActivity openMessages(HomeActivity home) throws Exception {
        SetNavigationDrawer.txtMessagesDrawer.performClick();
        MessagesActivity m = AppRun.next(MessagesActivity.class, 5000);
        for (int i = 0; i < 50 && list(m).getAdapter() == null; i++) AppRun.run(200);
        return m;
    }

    static ListView list(MessagesActivity m) {
        return (ListView) m.findViewById(R.id.lstMessage);
    }

    static View row(MessagesActivity m, int i) {
        return list(m).getAdapter().getView(i, null, list(m));
    }

    /**
     * Each call builds and creates a new service instance.
     */
    static void push(String id) {
        MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        s.onMessageReceived(new RemoteMessage(Collections.singletonMap("body", id)));
    }

    /**
     * One push makes the unread count 1. Opening the list shows 3 messages, newest first, stores 3
     * as the last seen id, zeroes the count and hides the badge.
     */
    @Test
    public void drawerOpensMessagesNewestFirstAndClearsUnread() throws Exception {
        push("1");
        assertEquals(1, SharedPanel.readCountNotification());
        MessagesActivity m = openMessages(home);
        assertEquals(3, list(m).getAdapter().getCount());
        View first = row(m, 0);
        assertEquals("Special offers", ((TextView) first.findViewById(R.id.txtContentListMessage)).getText().toString());
        assertEquals("1403/02/06 08:00", ((TextView) first.findViewById(R.id.txtDateListMessage)).getText().toString());
        assertEquals(3, SharedPanel.readlastIdMessage());
        assertEquals(0, SharedPanel.readCountNotification());
        assertEquals(View.GONE, SetNavigationDrawer.badge.getVisibility());
    }

    /**
     * Rows route by content type: row 0 opens product list 1, row 1 opens product 104, row 2 opens
     * a web view holding the message text.
     */
    @Test
    public void messageOpensByContentType() throws Exception {
        MessagesActivity m = openMessages(home);
        row(m, 0).performClick();
        assertEquals(1, AppRun.next(ListProductActivity.class, 3000).getIntent().getIntExtra("IdParentProduct", 0));
        row(m, 1).performClick();
        assertEquals(104, AppRun.next(SingleProductActivity.class, 3000).getIntent().getIntExtra("IdProduct", 0));
        row(m, 2).performClick();
        assertTrue(AppRun.next(WebViewMenuActivity.class, 3000).getIntent().getStringExtra("Content").contains("Welcome!"));
    }

    @Test
    public void pushNotifiesAndItsTapOpensTheProductThroughSplash() throws Exception {
        push("2");
        assertEquals(1, SharedPanel.readCountNotification());
        Notification n = shadowOf(nm).getNotification(9999);
        assertEquals("Phone offer", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap goes through the splash screen first, which is why the product
        // screen gets the longer 20 s wait.
        n.contentIntent.send();
        AppRun.next(SplashScreenActivity.class, 3000);
        assertEquals(104, AppRun.next(SingleProductActivity.class, 20000).getIntent().getIntExtra("IdProduct", 0));
    }

    @Test
    public void pushInAFreshProcessStillNotifiesByType() throws Exception {
        // Clears the splash screen's static view field and reports another app in front, so the
        // push is handled as if no screen of the app were alive.
        SplashScreenActivity.txtLastUpdate = null;
        inFront(false);
        push("3");
        shadowOf(nm).getNotification(9999).contentIntent.send();
        AppRun.next(SplashScreenActivity.class, 3000);
        assertEquals(1, AppRun.next(ListProductActivity.class, 20000).getIntent().getIntExtra("IdParentProduct", 0));
        push("1");
        // The second push adds to the first, giving 2, and its notification opens the message list
        // instead of a product screen.
        assertEquals(2, SharedPanel.readCountNotification());
        shadowOf(nm).getNotification(9999).contentIntent.send();
        AppRun.next(MessagesActivity.class, 3000);
    }

    @Test
    public void pushWithNotificationsOffOnlyRaisesTheBadge() throws Exception {
        // With notifications switched off, the push posts nothing but still raises the in-app
        // badge to 1.
        SharedPanel.WriteStatusNotification(false);
        push("2");
        assertNull(shadowOf(nm).getNotification(9999));
        assertEquals(1, G.iBadgeMessage);
        assertEquals(View.VISIBLE, SetNavigationDrawer.badge.getVisibility());
        assertEquals("1", SetNavigationDrawer.badge.getText().toString());
    }

    @Test
    public void newTokenIsSavedAndSubscribesToTheShop() throws Exception {
        // Preset to 1 so the test can see onNewToken reset the flag to 0 in the preferences named
        // by the shop id plus " FireBaseToken".
        SharedPanel.writeToken("TokenSaved", 1);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok9");
        assertTrue(FirebaseMessaging.getInstance().isSubscribed(Urls.SHOP_ID));
        assertEquals(0, G.context.getSharedPreferences(Urls.SHOP_ID + " FireBaseToken", Context.MODE_PRIVATE).getInt("TokenSaved", 1));
    }

    /**
     * Starts NotificationService from the intent the launch queued and drives it by firing its
     * scheduled alarms. The first poll notifies, and a second poll with no newer message posts
     * nothing.
     */
    @Test
    public void pollingNotifiesANewMessageOnce() throws Exception {
        // Drains queued service intents until the NotificationService one appears, skipping any
        // other services the launch started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(NotificationService.class.getName()))
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) G.context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Resetting the last seen id to 0 makes every seeded message new, so the first alarm
        // notifies and advances the id to 3.
        SharedPanel.writelastIdMessage(0);
        alarms.fireAlarm(alarm);
        for (int i = 0; i < 50 && shadowOf(nm).getNotification(9999) == null; i++) AppRun.run(100);
        assertEquals("Special offers", shadowOf(nm).getNotification(9999).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, SharedPanel.readlastIdMessage());
        nm.cancelAll();
        // With the last seen id now 3 the second poll finds nothing newer, so no notification
        // appears and the unread count stays at 1.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppRun.run(1500);
        assertNull(shadowOf(nm).getNotification(9999));
        assertEquals(1, SharedPanel.readCountNotification());
    }
}
