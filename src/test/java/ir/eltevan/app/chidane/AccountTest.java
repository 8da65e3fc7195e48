/*
 * Robolectric tests that drive the app's screens through login, registration, SMS verification,
 * password recovery, profile editing, sign-out and the points list. They run against an HTTP
 * server that is started once for the class. Each step clicks real views and waits with until for
 * the asynchronous replies. toast reads SuperToast's private queue to check messages, and stub
 * calls the server directly to set up users or check what it stored. The tests share static app
 * state (G, MySettings, SetNavigationDrawer), so reset and settle run around each one.
 */
package ir.eltevan.app.chidane;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.PersistentCookieStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.Callable;

import ir.eltevan.app.chidane.activity.*;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetNavigationDrawer;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import www.photonsec.ir.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test, before the next test starts its activities.
     */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /**
     * Starts the server once for the whole class; both stub and the app talk to it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Before
    public void reset() {
        // toast reads the head of SuperToast's queue, so toasts left from an earlier test would
        // hide this test's messages.
        SuperToast.cancelAllSuperToasts();
        // Zeroed so the profile test's wait for a map point cannot pass on a value left by another
        // test.
        InfoBuy.LATITUDE = InfoBuy.LONGITUDE = 0;
    }

    /**
     * Polls ok until it returns true, letting the app run for 100 ms between checks. After 8
     * seconds it fails with "timed out: " followed by what.
     */
    static void until(Callable<Boolean> ok, String what) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!ok.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            AppRun.run(100);
        }
    }

    static String toast() throws Exception {
        // Reaches the private singleton and queue of ManagerSuperToast by reflection. peek returns
        // the oldest queued toast without removing it, or "" is returned when the queue is empty.
        // Tests that expect a second message therefore cancel toasts first.
        Class<?> m = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
        Method gi = m.getDeclaredMethod("getInstance");
        gi.setAccessible(true);
        Field q = m.getDeclaredField("mQueue");
        q.setAccessible(true);
        SuperToast t = ((Queue<SuperToast>) q.get(gi.invoke(null))).peek();
        return t == null ? "" : t.getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText goes through the EditText's input filters, so a test can check the filtering by
     * reading the text back.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Calls the stand-in directly, as another device (or the phone's SMS inbox) would see it. */
    static String stub(String method, String path, String cookie) throws Exception {
        // Sends the same shopid header the app sends and, if one is given, the login cookie.
        // Replies of 400 and above are read from the error stream, because getInputStream throws
        // for them.
        HttpURLConnection c = (HttpURLConnection) new URL("http://store.example/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("shopid", Urls.SHOP_ID);
        if (cookie != null) c.setRequestProperty("Cookie", ".AspNet.ApplicationCookie=" + cookie);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static HomeActivity home() throws Exception {
        // Launches the splash screen and allows up to 20 seconds for the home screen to appear.
        AppRun.launch(SplashScreenActivity.class);
        return AppRun.next(HomeActivity.class, 20000);
    }

    /** Guest drawer header, Welcome, then its login or register button. */
    static <T extends Activity> T fromWelcome(Class<T> cls, int button) throws Exception {
        // lnrLoginDrawer is a static view, so a screen with the drawer must already be open;
        // home() provides one.
        SetNavigationDrawer.lnrLoginDrawer.performClick();
        WelcomeActivity w = AppRun.next(WelcomeActivity.class, 5000);
        w.findViewById(button).performClick();
        return AppRun.next(cls, 5000);
    }

    static LoginActivity loginScreen() throws Exception {
        home();
        // R.id.btnRegisterActivityLogin is both Welcome's login button and the login screen's
        // submit button, as used in submit.
        return fromWelcome(LoginActivity.class, R.id.btnRegisterActivityLogin);
    }

    static void submit(LoginActivity l, String user, String pass) {
        type(l, R.id.edtUserNameActivityLogin, user);
        type(l, R.id.edtPasswordActivityLogin, pass);
        l.findViewById(R.id.btnRegisterActivityLogin).performClick();
    }

    static HomeActivity login(String user) throws Exception {
        // Every test user signs in with the password 123456.
        submit(loginScreen(), user, "123456");
        return AppRun.next(HomeActivity.class, 10000);
    }

    /** Logged-in drawer: the header opens the account section, then the entry. */
    static <T extends Activity> T account(TextView entry, Class<T> cls) throws Exception {
        // Clicks the header only if the entry is hidden, then checks that the entry is visible
        // before clicking it.
        if (entry.getVisibility() != View.VISIBLE) SetNavigationDrawer.lnrLoginDrawer.performClick();
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        return AppRun.next(cls, 5000);
    }

    static RegisterActivity fill(String phone, String pass) throws Exception {
        home();
        RegisterActivity r = fromWelcome(RegisterActivity.class, R.id.txtGoToRegisterInLoginOrRegister);
        type(r, R.id.edtPhoneActivityRegister, phone);
        type(r, R.id.edtPasswordActivityRegister, pass);
        type(r, R.id.edtFamilyActivityRegister, "Sara");
        // The email is built from the phone, so each phone gives a distinct address.
        type(r, R.id.edtEmailActivityRegister, "sara" + phone + "@mail.example");
        return r;
    }

    // ---- jobs ----

    @Test
    public void welcomeShowsShopTextAndOpensLoginAndRegister() throws Exception {
        home();
        SetNavigationDrawer.lnrLoginDrawer.performClick();
        WelcomeActivity w = AppRun.next(WelcomeActivity.class, 5000);
        // The server's welcome HTML is loaded into the web view, and the plain-text view stays
        // hidden.
        assertEquals("<p>Welcome to Sample Shop</p>", Shadows.shadowOf((android.webkit.WebView) w.findViewById(R.id.contact_webview)).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, w.findViewById(R.id.txtGoForgetPassword).getVisibility());
        w.findViewById(R.id.btnRegisterActivityLogin).performClick();
        AppRun.next(LoginActivity.class, 3000);

        // A blank WelcomeText switches Welcome to the plain-text greeting shown in
        // txtGoForgetPassword.
        MySettings.WelcomeText = " ";
        SetNavigationDrawer.lnrLoginDrawer.performClick();
        WelcomeActivity plain = AppRun.next(WelcomeActivity.class, 5000);
        assertEquals("به Shop خوش آمدید", text(plain, R.id.txtGoForgetPassword));
        plain.findViewById(R.id.txtGoToRegisterInLoginOrRegister).performClick();
        AppRun.next(RegisterActivity.class, 3000);
    }

    @Test
    public void loginKeepsCookieAndShowsNameInDrawer() throws Exception {
        login("ali");
        // The server's cookie is "u" followed by the hex of the user name: "ali" is 61 6c 69,
        // giving "u616c69".
        String cookie = "u" + java.util.HexFormat.of().formatHex("ali".getBytes());
        assertEquals(cookie, G.cookie);
        assertEquals(cookie, SharedPanel.Read("INFOLOGIN", "pk", ""));
        assertEquals("ali", SharedPanel.Read("INFOLOGIN", "USERNAME", ""));
        assertTrue(G.checkStateLogin());
        assertEquals(View.VISIBLE, SetNavigationDrawer.txtUserNameDrawer.getVisibility());
        assertEquals("Ali", SetNavigationDrawer.txtUserNameDrawer.getText().toString());
        // An ordinary user does not get the missions entry.
        assertEquals(View.GONE, SetNavigationDrawer.txtGoMission.getVisibility());
    }

    @Test
    public void courierLoginGetsMissionsEntry() throws Exception {
        login("courier");
        // Logging in as courier sets MySettings.isMission and shows the missions entry, which
        // opens MissionActivity.
        assertTrue(MySettings.isMission);
        assertEquals(View.VISIBLE, SetNavigationDrawer.txtGoMission.getVisibility());
        SetNavigationDrawer.txtGoMission.performClick();
        AppRun.next(MissionActivity.class, 5000);
    }

    @Test
    public void registerWithSmsCodeLogsNewUserIn() throws Exception {
        String phone = "09351234567";
        RegisterActivity r = fill(phone, "secret1");
        MySettings.EnableTwoFactorVerification = true;
        r.findViewById(R.id.btnRegisterActivityRegister).performClick();
        // Waits both for the verify dialog and for the server's SMS log to list this phone, so
        // there is a code to read.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etVerify) != null
                && stub("GET", "api/sms", null).contains(phone), "sms sent");
        Dialog d = ShadowDialog.getLatestDialog();
        // Takes the code from the newest SMS entry, since the log can also hold entries from
        // earlier tests.
        JSONArray sms = new JSONArray(stub("GET", "api/sms", null));
        ((EditText) d.findViewById(R.id.etVerify)).setText(sms.getJSONObject(sms.length() - 1).getString("code"));
        d.findViewById(R.id.verifyBtn).performClick();
        AppRun.next(HomeActivity.class, 10000);
        assertTrue(G.checkStateLogin());
        assertEquals("Sara", SetNavigationDrawer.txtUserNameDrawer.getText().toString());
        // Checks the stored account through the new session cookie.
        JSONObject me = new JSONObject(stub("GET", "customer/info", G.cookie));
        assertEquals(phone, me.getString("Cell"));
        assertEquals("sara" + phone + "@mail.example", me.getString("Email"));
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmail() throws Exception {
        LoginActivity l = loginScreen();
        l.findViewById(R.id.txtGoForgetPassword).performClick();
        ForgetPasswordActivity f = AppRun.next(ForgetPasswordActivity.class, 5000);
        // On this button, progress 100 marks success and -1 marks an error; the two waits below
        // look for those values.
        ActionProcessButton b = f.findViewById(R.id.btnCheckOrderTracking);
        type(f, R.id.edtMail, "ali@mail.example");
        b.performClick();
        until(() -> b.getProgress() == 100, "known email");
        assertEquals("لینک بازیابی رمز عبور به ایمیل شما ارسال شد", toast());
        type(f, R.id.edtMail, "nobody@mail.example");
        b.performClick();
        until(() -> b.getProgress() == -1, "unknown email");
        assertEquals("ایمیل موجود نیست", b.getErrorText().toString());
    }

    @Test
    public void profileLoadsEditsMapPointAndSaves() throws Exception {
        login("courier");
        ProfileActivity p = account(SetNavigationDrawer.txtProfileDrawer, ProfileActivity.class);
        Spinner province = p.findViewById(R.id.provinceSpinner), city = p.findViewById(R.id.citySpinner), depot = p.findViewById(R.id.depotSp);
        // Waits for the profile name, three cities and the depot list, all of which load
        // asynchronously.
        until(() -> text(p, R.id.edtNameActivityProfile).equals("Reza") && city.getAdapter() != null && city.getAdapter().getCount() == 3
                && depot.getAdapter() != null, "profile");
        assertEquals(1, province.getSelectedItemId());
        assertEquals(1, city.getSelectedItemId());

        // Location permission is granted before the GPS screen opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        p.findViewById(R.id.txtGoGpsActivity).performClick();
        GpsActivity gps = AppRun.next(GpsActivity.class, 5000);
        ((SupportMapFragment) gps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().performMapClick(new LatLng(35.7, 51.42));
        // Confirming the map dialog stores the point. The wait checks InfoBuy.LONGITUDE, which
        // reset zeroed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmation).performClick();
        until(() -> InfoBuy.LONGITUDE == 51.42, "map point");

        // Changing the province reloads the city list, which here has two entries.
        province.setSelection(2);
        until(() -> city.getAdapter().getCount() == 2, "Alborz cities");
        city.setSelection(1);
        depot.setSelection(2);
        type(p, R.id.edtDescriptionActivityProfile, "Ring twice");
        p.findViewById(R.id.lnrSaveProfile).performClick();
        until(() -> toast().equals("پروفایل شما با موفقیت بروز شد"), "saved");

        ProfileActivity again = account(SetNavigationDrawer.txtProfileDrawer, ProfileActivity.class);
        Spinner city2 = again.findViewById(R.id.citySpinner);
        // After reopening, the screen must show the saved description and city id 3, as read back
        // from the server.
        until(() -> text(again, R.id.edtDescriptionActivityProfile).equals("Ring twice") && city2.getSelectedItemId() == 3, "second load");
        assertEquals(2, ((Spinner) again.findViewById(R.id.provinceSpinner)).getSelectedItemId());
        // The server record holds the chosen depot, and the map latitude as text.
        JSONObject me = new JSONObject(stub("GET", "customer/info", G.cookie));
        assertEquals("Karimi", me.getString("LastName"));
        assertEquals(2, me.getInt("DepotId"));
        assertEquals("35.7", me.getString("Latitude"));
    }

    @Test
    public void signOutClearsCookieAndShowsGuestHeader() throws Exception {
        login("ali");
        SetNavigationDrawer.lnrLoginDrawer.performClick();
        SetNavigationDrawer.txtLogoutDrawer.performClick();
        // Sign-out empties the cookie both in memory and in SharedPanel.
        assertEquals("", G.cookie);
        assertEquals("", SharedPanel.Read("INFOLOGIN", "pk", ""));
        assertFalse(G.checkStateLogin());
        // Every cookie left in the persistent store must have an empty value; an empty store also
        // passes.
        for (org.apache.http.cookie.Cookie c : new PersistentCookieStore(G.context).getCookies()) assertEquals(c.getName(), "", c.getValue());
        assertEquals(View.VISIBLE, SetNavigationDrawer.txtLoginDrawer.getVisibility());
        assertEquals(View.GONE, SetNavigationDrawer.txtUserNameDrawer.getVisibility());
        // The guest header now opens Welcome again.
        SetNavigationDrawer.lnrLoginDrawer.performClick();
        AppRun.next(WelcomeActivity.class, 3000);
    }

    @Test
    public void myPointsListsRowsAndSum() throws Exception {
        login("ali");
        UserRateActivity u = account(SetNavigationDrawer.txtGoUserRate, UserRateActivity.class);
        ListView list = u.findViewById(R.id.lstUserRate);
        // Needs at least two rows, because the checks below read the last two.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, "points");
        int n = list.getAdapter().getCount(), sum = 0;
        // The sum is rebuilt from G.item_user_rate over as many rows as the list shows, and it
        // must match txtSumRate.
        for (int i = 0; i < n; i++) sum += G.item_user_rate.get(i).getRate();
        assertEquals(String.valueOf(sum), text(u, R.id.txtSumRate));
        // The last row is the oldest entry. Its date is shown as yyyy/mm/dd and its rate as plain
        // digits.
        View oldest = list.getAdapter().getView(n - 1, null, list);
        assertEquals("1403/01/28", ((TextView) oldest.findViewById(R.id.txtDateRateItem)).getText().toString());
        assertEquals("45", ((TextView) oldest.findViewById(R.id.txtRateItem)).getText().toString());
        assertEquals("سفارش", ((TextView) oldest.findViewById(R.id.txtTitleRate)).getText().toString());
        // The last two rows carry different titles, one for each entry type.
        assertEquals("دیدگاه", ((TextView) list.getAdapter().getView(n - 2, null, list).findViewById(R.id.txtTitleRate)).getText().toString());
    }

    // ---- rules ----

    @Test
    public void loginRejectsWrongPasswordAndInactiveUserAndFiltersUserName() throws Exception {
        LoginActivity l = loginScreen();
        // The user name field drops the space and the '!', leaving "ali".
        type(l, R.id.edtUserNameActivityLogin, "al i!");
        assertEquals("ali", text(l, R.id.edtUserNameActivityLogin));
        submit(l, "ali", "wrong1");
        until(() -> toast().equals("نام کاربری یا رمز عبور اشتباه است"), "wrong password");
        // Cleared so the next toast is at the head of the queue.
        SuperToast.cancelAllSuperToasts();
        submit(l, "blocked", "123456");
        until(() -> toast().equals("نام کاربری شما غیرفعال شده است"), "inactive user");
        assertFalse(G.checkStateLogin());
        assertEquals("", SharedPanel.Read("INFOLOGIN", "pk", ""));
        // No activity starts after either rejected login.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerChecksPhonePasswordAndTakenName() throws Exception {
        // A four-digit phone fails the phone check.
        RegisterActivity r = fill("0912", "secret1");
        r.findViewById(R.id.btnRegisterActivityRegister).performClick();
        until(() -> toast().equals("شماره موبایل صحیح نیست."), "phone check");
        type(r, R.id.edtPhoneActivityRegister, "09121234567");
        // A five-character password sets an error on the layout, checked right after the click
        // without until.
        type(r, R.id.edtPasswordActivityRegister, "12345");
        r.findViewById(R.id.btnRegisterActivityRegister).performClick();
        assertEquals("رمز عبور باید حداقل 6 کارکتر باشد", ((TextInputLayout) r.findViewById(R.id.layoutPasswordActivityRegister)).getError().toString());
        // Registering this phone on the server first makes the next attempt hit the taken-name
        // error.
        stub("POST", "customer/register?UserName=09121234567&Password=secret1", null);
        type(r, R.id.edtPasswordActivityRegister, "secret1");
        r.findViewById(R.id.btnRegisterActivityRegister).performClick();
        TextInputLayout name = r.findViewById(R.id.layoutUsernameActivityRegister);
        until(() -> name.getError() != null, "taken name");
        assertEquals(MySettings.UserNameText + " تکراری می باشد.", name.getError().toString());
        assertFalse(G.checkStateLogin());

        // With the family name empty and two-factor on, the field check fails, and no SMS goes to
        // the new phone.
        MySettings.EnableTwoFactorVerification = true;
        type(r, R.id.edtPhoneActivityRegister, "09121112222");
        type(r, R.id.edtFamilyActivityRegister, "");
        r.findViewById(R.id.btnRegisterActivityRegister).performClick();
        until(() -> toast().equals("لطفا تمام فیلد ها ی لازم را پر کنید"), "name check");
        assertFalse(stub("GET", "api/sms", null).contains("09121112222"));
    }

    @Test
    public void wrongSmsCodeKeepsDialogAndRegistersNobody() throws Exception {
        RegisterActivity r = fill("09357654321", "secret1");
        MySettings.EnableTwoFactorVerification = true;
        r.findViewById(R.id.btnRegisterActivityRegister).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etVerify) != null, "sms dialog");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etVerify)).setText("9999");
        // A wrong code keeps the dialog open and shows the not-verified toast.
        d.findViewById(R.id.verifyBtn).performClick();
        until(() -> toast().equals("حساب شما هنوز تایید نشده است"), "not verified");
        assertTrue(d.isShowing());
        // checkusername answers {"result":0} here, which the test reads as the phone never having
        // been registered.
        assertEquals("{\"result\":0}", stub("POST", "customer/checkusername?UserName=09357654321", null));
    }

    @Test
    public void registerWithoutTwoFactorSendsNoSms() throws Exception {
        RegisterActivity r = fill("09359999999", "secret1");
        // With two-factor off, the click signs the user in directly, and the SMS log never lists
        // the phone.
        MySettings.EnableTwoFactorVerification = false;
        r.findViewById(R.id.btnRegisterActivityRegister).performClick();
        AppRun.next(HomeActivity.class, 10000);
        assertTrue(G.checkStateLogin());
        assertFalse(stub("GET", "api/sms", null).contains("09359999999"));
    }

    @Test
    public void loginWithoutDepotGoesToProfileWhenShopRequiresIt() throws Exception {
        // The user is registered directly on the server, so it has no depot.
        stub("POST", "customer/register?UserName=09350000001&Password=secret1", null);
        LoginActivity l = loginScreen();
        // With both settings on, a login without a depot lands on the profile screen.
        MySettings.SelectDepot = MySettings.DepotInProfile = true;
        submit(l, "09350000001", "secret1");
        ProfileActivity p = AppRun.next(ProfileActivity.class, 10000);
        SuperToast.cancelAllSuperToasts();
        // Back is refused: the activity does not finish, and a toast asks for a depot.
        p.onBackPressed();
        assertFalse(p.isFinishing());
        until(() -> toast().equals("لطفا انبار خود را انتخاب کنید"), "depot required");
    }
}
