/*
 * Drives the cart, discount, checkout, payment and order-history screens end to end under
 * Robolectric against the local server that AppRun starts, and checks what each screen shows and
 * what the app keeps in static state. Each test seeds G.Pins directly, then moves through the
 * screens with AppRun.next, which only returns once the app itself starts the expected activity.
 * The helpers chain in order: start, cart, code, checkout, pay, reviewed. pay stores the review
 * screen in a static field that reviewed then reads. G.Pins, InfoBuy and MySettings fields are
 * static and outlive a test, so reset clears them before each test and settle drains background
 * work after it.
 */
package ir.eltevan.app.chidane;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.Callable;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.activity.*;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import www.photonsec.ir.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CartOrdersTest {

    /**
     * Runs after every test so that AsyncTask work the test began finishes here, instead of
     * changing statics or views during the next test.
     */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /**
     * Runs once per class. startServer returns early while the server process is still alive, so
     * both test classes share one server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Pins, discount code, order parameters, city, spinner setting and discount flag are all
     * static, so values left by an earlier test would change cart totals and the checkout path.
     */
    @Before
    public void reset() {
        G.Pins.clear();
        InfoBuy.DISCOUNT_CODE = "";
        InfoBuy.OrderParams = null;
        InfoBuy.CityId = 0;
        MySettings.showSpinner = true;
        ShoppingCartActivity.flag_discount = false;
    }

    /**
     * Polls the condition and lets the main looper run about 100 ms between checks. It fails with
     * the given label after roughly 8 seconds. The condition is tested before the deadline, so a
     * condition that becomes true at any point wins.
     */
    static void until(Callable<Boolean> ok, String what) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!ok.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            AppRun.run(100);
        }
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets earlier messages run out, so a stale removal cannot take the next one off. */
    static void quiet() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        SuperToast.cancelAllSuperToasts();
    }

    /**
     * Reads the head of the SuperToast manager's private queue by reflection. It returns the toast
     * shown or waiting first, or an empty string when the queue is empty. quiet empties the queue
     * first, so the text belongs to the action just taken.
     */
    static String toast() throws Exception {
        Class<?> m = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
        Method gi = m.getDeclaredMethod("getInstance");
        gi.setAccessible(true);
        Field q = m.getDeclaredField("mQueue");
        q.setAccessible(true);
        SuperToast t = ((Queue<SuperToast>) q.get(gi.invoke(null))).peek();
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Opens the app from its splash screen as the launcher would and allows 20 seconds to reach
     * home. With login, the static LoginActivity.Login call is used and the app must open home a
     * second time.
     */
    static HomeActivity start(boolean login) throws Exception {
        AppRun.launch(SplashScreenActivity.class);
        HomeActivity home = AppRun.next(HomeActivity.class, 20000);
        if (!login) return home;
        LoginActivity.Login("ali", "123456");
        return AppRun.next(HomeActivity.class, 10000);
    }

    /** Adds a line as the product page's add to cart does. */
    static void add(long id, String name, double price, int max) {
        OrderProductPin pin = new OrderProductPin();
        pin.ProductId = id;
        pin.ProductName = name;
        pin.Price = price;
        pin.MaxCount = max;
        pin.Count = 1;
        G.Pins.add(pin);
        // Writes G.Pins out after each change. onlinePaymentOpensThePortalLink does the same after
        // editing Count directly.
        SharedPanel.writePins();
    }

    static void type(EditText field, String value) {
        field.requestFocus();
        // Calls the field's focus listener by hand with hasFocus true before the text changes, so
        // whatever it sets up on focus is in place. The field must have a focus listener, or this
        // throws NullPointerException.
        field.getOnFocusChangeListener().onFocusChange(field, true);
        field.setText(value);
    }

    static View row(ListView list) throws Exception {
        // getChildAt only sees rows the ListView has laid out, so this waits for the first drawn
        // row to exist before returning it.
        until(() -> list.getChildCount() > 0, "rows");
        return list.getChildAt(0);
    }

    static ShoppingCartActivity cart(Activity from) throws Exception {
        from.findViewById(R.id.imgShoppingCartAction).performClick();
        ShoppingCartActivity c = AppRun.next(ShoppingCartActivity.class, 5000);
        // The total gains a thousands comma only once a formatted amount of at least 1,000 is
        // shown. Every cart here totals at least 100,000, so the comma marks that the review has
        // filled the screen.
        until(() -> text(c, R.id.txtTotalPriceShoppingCart).contains(","), "cart review");
        return c;
    }

    static void code(ShoppingCartActivity c, String code) throws Exception {
        // Empties the toast queue first, so the wait below sees only the toast from this click.
        quiet();
        // A null code leaves the field untouched. The button then acts on the code already
        // applied, which is how the removal test takes the code off.
        if (code != null) ((EditText) c.findViewById(R.id.edtDiscountActivityShoppingCart)).setText(code);
        c.findViewById(R.id.btnDiscountActivityShoppingCart).performClick();
        // Parsed as "toast shown" OR ("code is null" AND "field enabled"). Applying a code waits
        // for any toast; removing one waits for the field to unlock.
        until(() -> !toast().isEmpty() || code == null && c.findViewById(R.id.edtDiscountActivityShoppingCart).isEnabled(), "code review");
    }

    /** Cart to the payment screen: address (saved to the profile), delivery, the given payment radio, review. */
    static ChoosePaymentActivity checkout(ShoppingCartActivity c, int payRadio) throws Exception {
        c.findViewById(R.id.lnrBuyShoppingCart).performClick();
        InformationTransfereeActivity info = AppRun.next(InformationTransfereeActivity.class, 5000);
        // City 1 and a non-empty name mark that the saved profile has reached the form, so the
        // edits below land after it.
        until(() -> InfoBuy.CityId == 1 && text(info, R.id.edtNameTransferee).length() > 0, "profile");
        ((EditText) info.findViewById(R.id.edtNameTransferee)).setText("Ali");
        ((android.widget.CheckBox) info.findViewById(R.id.checkBoxSaveData)).setChecked(true);
        // The save box is ticked before continuing, and savedNameReadsBackAsTyped relies on that
        // to find the name again.
        info.findViewById(R.id.lnrGoPostOrder).performClick();
        StringBuilder cart = new StringBuilder();
        // Records each line as name, " x", count and ";" before review, to compare with the review
        // screen. For example, one Novel gives "Novel x1;".
        for (OrderProductPin p : G.Pins) cart.append(p.ProductName).append(" x").append(p.Count).append(';');
        ChoosePaymentActivity pay = pay(AppRun.next(OrderInfoActivity.class, 5000), payRadio);
        assertEquals(cart.toString(), reviewed(R.id.txtShowCountItemCart));
        return pay;
    }

    /**
     * Set by pay and read by reviewed, so reviewed only holds within a test after pay has run.
     */
    static ReviewOrderActivity review;

    /** The review's lines, each as its name and the count that the given box shows. */
    static String reviewed(int countBox) {
        // Builds each row from the adapter rather than reading laid-out children, so lines outside
        // the visible area count too.
        ListView l = review.findViewById(R.id.lstReviewProduct);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            b.append(text(v, R.id.txtNameListShopping)).append(" x").append(text(v, countBox)).append(';');
        }
        return b.toString();
    }

    static ChoosePaymentActivity pay(OrderInfoActivity oi, int payRadio) throws Exception {
        ListView deliveries = oi.findViewById(R.id.recycler_view_delivery);
        until(() -> deliveries.getAdapter() != null, "order info");
        // Picks the first delivery option by clicking the radio inside a freshly built row view.
        deliveries.getAdapter().getView(0, null, deliveries).findViewById(R.id.radioName).performClick();
        oi.findViewById(payRadio).performClick();
        oi.findViewById(R.id.lnrGoReview).performClick();
        review = AppRun.next(ReviewOrderActivity.class, 5000);
        until(() -> text(review, R.id.txtFinalPriceReview).contains(","), "review");
        review.findViewById(R.id.lnrGoChoosePaymenyt).performClick();
        // The review opens the payment screen for a result, and this fixes its request code at 1.
        assertEquals(1, org.robolectric.Shadows.shadowOf(review).peekNextStartedActivityForResult().requestCode);
        return AppRun.next(ChoosePaymentActivity.class, 5000);
    }

    @Test
    public void cartListsCountsRemovesAndReviews() throws Exception {
        HomeActivity home = start(true);
        add(101, "Cotton shirt", 200000, 12);
        add(103, "Summer dress", 650000, 1);
        add(107, "Novel", 100000, 30);
        ShoppingCartActivity c = cart(home);

        // The review is expected to drop product 103, leaving two lines in their insertion order:
        // 101, then 107.
        assertEquals(2, G.Pins.size());
        assertEquals(107, G.Pins.get(1).ProductId);
        // The two remaining lines at count 1 give 200,000 + 100,000 = 300,000.
        assertTrue(text(c, R.id.txtTotalPriceShoppingCart).startsWith("300,000"));
        ListView list = c.findViewById(R.id.lstShoppingCart);
        Spinner counts = row(list).findViewById(R.id.spinnerCount);
        // The count spinner offers one entry per unit up to MaxCount 12. Position 0 stands for the
        // current count of 1.
        assertEquals(12, counts.getAdapter().getCount());
        assertEquals(0, counts.getSelectedItemPosition());

        row(list).findViewById(R.id.txtDeleteItemShoppingCart).performClick();
        // Removal asks for confirmation in a dialog. After yes, only the Novel line remains and
        // the total falls to 100,000.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesDialogInfo).performClick();
        until(() -> text(c, R.id.txtTotalPriceShoppingCart).startsWith("100,000"), "review after removal");
        assertEquals(1, G.Pins.size());
    }

    @Test
    public void spinnerCountChangesItsOwnLineOnly() throws Exception {
        add(104, "Smart phone X", 14000000, 3);
        add(105, "Basic phone", 900000, 20);
        ShoppingCartActivity c = cart(start(true));
        ListView list = c.findViewById(R.id.lstShoppingCart);
        ((Spinner) row(list).findViewById(R.id.spinnerCount)).setSelection(1);
        // Position 1 means two units: 2 × 14,000,000 + 900,000 = 28,900,000.
        until(() -> text(c, R.id.txtTotalPriceShoppingCart).startsWith("28,900,000"), "line 1 at 2");
        ((Spinner) list.getChildAt(1).findViewById(R.id.spinnerCount)).setSelection(2);
        // Position 2 on the second line means three units: 28,000,000 + 3 × 900,000 = 30,700,000,
        // while the first line stays at 2.
        until(() -> text(c, R.id.txtTotalPriceShoppingCart).startsWith("30,700,000"), "line 2 at 3");
        assertEquals("2 3", G.Pins.get(0).Count + " " + G.Pins.get(1).Count);
    }

    @Test
    public void discountCodeLowersLocksAndRemoves() throws Exception {
        add(101, "Cotton shirt", 200000, 12);
        add(107, "Novel", 100000, 30);
        ShoppingCartActivity c = cart(start(true));
        EditText field = c.findViewById(R.id.edtDiscountActivityShoppingCart);

        code(c, "OFF10");
        assertEquals("تخفیف اعمال شد", toast());
        // OFF10 takes 30,000 off the 300,000 total, leaving 270,000.
        assertTrue(text(c, R.id.txtOffPriceShoppingCart).startsWith("30,000"));
        assertTrue(text(c, R.id.txtFinalPriceShoppingCart).startsWith("270,000"));
        // The code field stays locked while a code is applied.
        assertFalse(field.isEnabled());

        // Null removes the applied code: the field unlocks, the stored code clears, and the off
        // and final price rows are hidden.
        code(c, null);
        assertTrue(field.isEnabled());
        assertEquals("", InfoBuy.DISCOUNT_CODE);
        assertFalse(InfoBuy.isValidDisCountCode);
        assertEquals(View.GONE, c.findViewById(R.id.lnrFinalPriceShoppingCart).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.lnrOffPriceShoppingCart).getVisibility());
    }

    @Test
    public void invalidCodeSaysSoAndIsNotSent() throws Exception {
        add(101, "Cotton shirt", 200000, 12);
        ShoppingCartActivity c = cart(start(true));
        code(c, "NOPE");
        assertEquals("کد تخفیف معتبر نیست", toast());
        // A rejected code is not kept in DISCOUNT_CODE, and the field stays editable for another
        // try.
        assertEquals("", InfoBuy.DISCOUNT_CODE);
        assertTrue(c.findViewById(R.id.edtDiscountActivityShoppingCart).isEnabled());
    }

    @Test
    public void appliedCodeStaysWhenCountChanges() throws Exception {
        // With showSpinner false, each row shows an editable count field instead of a spinner,
        // which type then edits.
        MySettings.showSpinner = false;
        add(101, "Cotton shirt", 200000, 12);
        add(107, "Novel", 100000, 30);
        ShoppingCartActivity c = cart(start(true));
        code(c, "FIX50");
        // FIX50 takes 50,000 off the 300,000 total.
        assertTrue(text(c, R.id.txtOffPriceShoppingCart).startsWith("50,000"));
        type(row(c.findViewById(R.id.lstShoppingCart)).findViewById(R.id.txtShowCountItemCart), "2");
        // Two shirts and one novel give 400,000 + 100,000 = 500,000. The same 50,000 off gives
        // 450,000, so the code survives the recount.
        until(() -> text(c, R.id.txtTotalPriceShoppingCart).startsWith("500,000"), "review");
        assertTrue(text(c, R.id.txtFinalPriceShoppingCart).startsWith("450,000"));
    }

    @Test
    public void countFieldKeepsCountWithinStock() throws Exception {
        MySettings.showSpinner = false;
        add(102, "Jeans", 480000, 5);
        ShoppingCartActivity c = cart(start(true));
        ListView list = c.findViewById(R.id.lstShoppingCart);
        EditText count = row(list).findViewById(R.id.txtShowCountItemCart);
        quiet();
        type(count, "7");
        // 7 is above MaxCount 5, so a toast names the stock limit and Count stays at 1.
        assertEquals("حداکثر موجودی ۵ می باشد.", toast());
        assertEquals(1, G.Pins.get(0).Count);
        // 0 is refused too, leaving Count at 1.
        count.setText("0");
        assertEquals(1, G.Pins.get(0).Count);
        count.setText("5");
        // The valid count only lands after the looper runs. Then 5 × 480,000 = 2,400,000.
        AppRun.run(1500);
        assertEquals(5, G.Pins.get(0).Count);
        assertTrue(text(c, R.id.txtTotalPriceShoppingCart).startsWith("2,400,000"));
    }

    @Test
    public void totalBelowShopMinimumStopsTheOrder() throws Exception {
        add(107, "Novel", 100000, 30);
        ShoppingCartActivity c = cart(start(true));
        // Set after the cart has opened, so it applies at the buy click: 100,000 is below 150,000.
        MySettings.MinTotalPriceOrder = 150000;
        quiet();
        c.findViewById(R.id.lnrBuyShoppingCart).performClick();
        assertTrue(toast().startsWith("حداقل مبلغ مجاز جهت ثبت سفارش ۱۵۰۰۰۰"));
        assertNotEquals(InformationTransfereeActivity.class.getName(), nextStarted());
    }

    /**
     * Takes the next started-activity intent off the queue and returns its class name. Returns ""
     * when there is none or it has no component.
     */
    static String nextStarted() {
        android.content.Intent i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null || i.getComponent() == null ? "" : i.getComponent().getClassName();
    }

    @Test
    public void guestLogsInThenChecksOutCashAndGetsResult() throws Exception {
        add(101, "Cotton shirt", 200000, 12);
        // start(false) stays logged out, so buying shows a dialog that offers login.
        ShoppingCartActivity c = cart(start(false));
        c.findViewById(R.id.lnrBuyShoppingCart).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnGoLoginDialogQuestion).performClick();
        LoginActivity login = AppRun.next(LoginActivity.class, 3000);
        ((EditText) login.findViewById(R.id.edtUserNameActivityLogin)).setText("ali");
        ((EditText) login.findViewById(R.id.edtPasswordActivityLogin)).setText("123456");
        login.findViewById(R.id.btnRegisterActivityLogin).performClick();
        // Login goes back to home, and the cart is reopened from there.
        c = cart(AppRun.next(HomeActivity.class, 5000));

        ChoosePaymentActivity pay = checkout(c, R.id.RadioButtonCash);
        ResultBuyActivity result = AppRun.next(ResultBuyActivity.class, 5000);
        // 200000 - 5% cash + 9% tax + 20000 post
        assertEquals("227,100 تومان", text(result, R.id.txtTotalPriceResultBuy));
        // Order numbers placed against this server start with 1000.
        assertTrue(text(result, R.id.txtCodeResultBuy).startsWith("1000"));
        // Placing the order empties the cart.
        assertEquals(0, G.Pins.size());
        // Splitting on "Payment.Type=" gives one more part than there are matches, so this checks
        // the key appears exactly once.
        assertEquals(1, InfoBuy.OrderParams.toString().split("Payment.Type=").length - 1);
    }

    @Test
    public void addressFormChecksEachFieldInOrder() throws Exception {
        add(107, "Novel", 100000, 30);
        cart(start(true)).findViewById(R.id.lnrBuyShoppingCart).performClick();
        InformationTransfereeActivity info = AppRun.next(InformationTransfereeActivity.class, 5000);
        until(() -> InfoBuy.CityId == 1 && text(info, R.id.edtNameTransferee).length() > 0, "profile");
        // Each pair is a field and the message expected when only that field holds 12345. The
        // field is restored afterwards, so each step fails on its own field alone.
        int[][] steps = {{R.id.edtPhoneTransferee, R.string.notValidPhone}, {R.id.edtMobileTransferee, R.string.notValidMobile},
                {R.id.edtPostalCodeTransferee, R.string.postalcodeerror}, {R.id.edtAddressTransferee, R.string.addressError}};
        for (int[] step : steps) {
            EditText field = info.findViewById(step[0]);
            String good = field.getText().toString();
            field.setText("12345");
            quiet();
            info.findViewById(R.id.lnrGoPostOrder).performClick();
            assertEquals(info.getString(step[1]), toast());
            field.setText(good);
        }
        ((Spinner) info.findViewById(R.id.citySpinner)).setSelection(0);
        AppRun.run(300);
        quiet();
        info.findViewById(R.id.lnrGoPostOrder).performClick();
        assertEquals(info.getString(R.string.stateError), toast());
        ((Spinner) info.findViewById(R.id.citySpinner)).setSelection(1);
        ((EditText) info.findViewById(R.id.edtNameTransferee)).setText(" ");
        AppRun.run(300);
        quiet();
        info.findViewById(R.id.lnrGoPostOrder).performClick();
        assertEquals(info.getString(R.string.enter_all_information), toast());
        // None of the refused submissions may have opened another screen.
        assertEquals("", nextStarted());
    }

    @Test
    public void savedNameReadsBackAsTyped() throws Exception {
        add(107, "Novel", 100000, 30);
        ShoppingCartActivity c = cart(start(true));
        // The first checkout saves the name with the box ticked. The same cart activity is then
        // used to buy again.
        checkout(c, R.id.RadioButtonCash);
        c.findViewById(R.id.lnrBuyShoppingCart).performClick();
        InformationTransfereeActivity info = AppRun.next(InformationTransfereeActivity.class, 5000);
        until(() -> text(info, R.id.edtNameTransferee).length() > 0, "profile");
        assertEquals("Ali", text(info, R.id.edtNameTransferee));
    }

    @Test
    public void onlinePaymentOpensThePortalLink() throws Exception {
        add(107, "Novel", 100000, 30);
        // Count is set to 3 directly and written out before the cart opens.
        G.Pins.get(0).Count = 3;
        SharedPanel.writePins();
        ChoosePaymentActivity pay = checkout(cart(start(true)), R.id.RadioButtonOnline);
        // Chooses the first bank portal.
        row(pay.findViewById(R.id.lstBankPortals)).findViewById(R.id.RadioButtonItemBankPortals).performClick();
        pay.findViewById(R.id.lnrBuyChoosePayment).performClick();
        WebViewActivity web = AppRun.next(WebViewActivity.class, 5000);
        // The web screen gets the pay link in its Content extra, ending with an order number that
        // starts 1000.
        assertTrue(web.getIntent().getStringExtra("Content").matches("http://store\\.example/pay/1000\\d+"));
        // overHttps reads the server log. Both the portal list request and the order request must
        // have been made over https.
        assertTrue(AppRun.overHttps("GET /order/portals") && AppRun.overHttps("POST /order/add5"));
    }

    @Test
    public void receiptChecksTheAmountThenPlacesTheOrder() throws Exception {
        add(107, "Novel", 100000, 30);
        ChoosePaymentActivity pay = checkout(cart(start(true)), R.id.RadioButtonFish);
        // Chooses the first bank account and fills in a receipt number.
        row(pay.findViewById(R.id.lstAccountBank)).findViewById(R.id.RadioButtonNameBankAccount).performClick();
        ((EditText) pay.findViewById(R.id.edtNumberFishChoosePayment)).setText("5566");
        EditText amount = pay.findViewById(R.id.payAmountEdt);
        // The amount starts at 64,500, half of the 129,000 order total. It is shown with a
        // grouping comma and a decimal.
        assertEquals("64,500.0", amount.getText().toString());
        // 1000 is below the range, 130000 is above the 129,000 maximum, and "x" is not a number.
        // All three give the same range message.
        for (String wrong : new String[]{"1000", "130000", "x"}) {
            amount.setText(wrong);
            quiet();
            pay.findViewById(R.id.lnrBuyChoosePayment).performClick();
            assertTrue(wrong, toast().startsWith("حداقل مبلغ 64500.0و حداکثر مبلغ 129000.0"));
        }
        amount.setText("100000");
        // The field reformats the typed amount with a grouping comma.
        assertEquals("100,000", amount.getText().toString());
        pay.findViewById(R.id.lnrBuyChoosePayment).performClick();
        ResultBuyActivity result = AppRun.next(ResultBuyActivity.class, 5000);
        // 100000 + 9% tax + 20000 post
        assertEquals("129,000 تومان", text(result, R.id.txtTotalPriceResultBuy));
        // The order parameters carry the paid amount as a double.
        assertTrue(InfoBuy.OrderParams.toString().contains("Payment.PayAmount=100000.0"));
        assertTrue(AppRun.overHttps("GET /api/bankaccount"));
    }

    @Test
    public void myOrdersShowStatusDateTotalAndDetails() throws Exception {
        start(true).findViewById(R.id.txtGoOrdersDrawer).performClick();
        OrdersActivity orders = AppRun.next(OrdersActivity.class, 5000);
        ListView list = orders.findViewById(R.id.lstOrders);
        // Waits for at least two orders. The checks below use the last two adapter positions,
        // counted from the end.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, "orders");
        int n = list.getAdapter().getCount();
        View second = list.getAdapter().getView(n - 2, null, list), first = list.getAdapter().getView(n - 1, null, list);
        assertEquals("ارسال به سیستم پستی", text(second, R.id.txtStatusItemOrders));
        assertEquals("1403/02/12", text(second, R.id.txtDateItemOrders));
        assertEquals("تایید شده", text(first, R.id.txtStatusItemOrders));
        assertEquals("1403/01/28", text(first, R.id.txtDateItemOrders));
        assertEquals("456,000 تومان", text(first, R.id.txtTotalPriceItemOrders));

        first.performClick();
        DetailsOrdersActivity d = AppRun.next(DetailsOrdersActivity.class, 5000);
        until(() -> text(d, R.id.txtPaymentInformationOrderActivityDetailsOrders).length() > 0, "details");
        assertEquals("فیش بانکی", text(d, R.id.txtPaymentInformationOrderActivityDetailsOrders));
        assertEquals("No 5, Azadi St, Tehran", text(d, R.id.txtAddressReceiverOrderActivityDetailsOrders));
        assertEquals("20,000 تومان", text(d, R.id.txtPostCostPayment));
        assertEquals(1, ((ListView) d.findViewById(R.id.listProductDetailsOrders)).getAdapter().getCount());
        // Pay later is not offered for this order.
        assertFalse(d.findViewById(R.id.payLateBtn).isEnabled());
    }

    @Test
    public void payLaterOrderIsPaidFromItsDetails() throws Exception {
        add(107, "Novel", 100000, 30);
        HomeActivity home = start(true);
        // rbPayLater places the order without paying.
        checkout(cart(home), R.id.rbPayLater);
        ResultBuyActivity placed = AppRun.next(ResultBuyActivity.class, 5000);
        String code = text(placed, R.id.txtCodeResultBuy);
        // Back from the result screen returns to home.
        placed.onBackPressed();
        AppRun.next(HomeActivity.class, 5000).findViewById(R.id.txtGoOrdersDrawer).performClick();
        ListView list = AppRun.next(OrdersActivity.class, 5000).findViewById(R.id.lstOrders);
        // Row 0 is taken as the order just placed. The order-code comparison at the end confirms
        // it.
        row(list).performClick();
        DetailsOrdersActivity d = AppRun.next(DetailsOrdersActivity.class, 5000);
        // Waits until the details screen enables pay later for this order.
        until(() -> d.findViewById(R.id.payLateBtn).isEnabled(), "pay later check");
        d.findViewById(R.id.payLateBtn).performClick();
        // Paying from details goes through delivery, payment and review again, including the
        // request-code check.
        pay(AppRun.next(OrderInfoActivity.class, 5000), R.id.RadioButtonCash);
        // The review after pay later lists the order's line in the review's own count box.
        assertEquals("Novel x1;", reviewed(R.id.txtCountReview));
        ResultBuyActivity paid = AppRun.next(ResultBuyActivity.class, 5000);
        // Paying keeps the order number given when the order was placed.
        assertEquals(code, text(paid, R.id.txtCodeResultBuy));
        // 100000 - 5% cash + 9% tax + 20000 post
        assertEquals("123,550 تومان", text(paid, R.id.txtTotalPriceResultBuy));
    }

    @Test
    public void trackByCodeShowsOrderOrNotFound() throws Exception {
        add(107, "Novel", 100000, 30);
        ShoppingCartActivity c = cart(start(true));
        // Applies OFF10 before checkout, so the placed order carries a code.
        code(c, "OFF10");
        checkout(c, R.id.RadioButtonCash);
        ResultBuyActivity placed = AppRun.next(ResultBuyActivity.class, 5000);
        String placedCode = text(placed, R.id.txtCodeResultBuy);
        placed.onBackPressed();
        AppRun.next(HomeActivity.class, 5000).findViewById(R.id.txtOrderTrackingDrawer).performClick();
        OrderTrackingActivity t = AppRun.next(OrderTrackingActivity.class, 5000);
        EditText code = t.findViewById(R.id.edtOrderTracking);
        code.setText("999");
        t.findViewById(R.id.btnCheckOrderTracking).performClick();
        // 999 matches no order, so the not-found panel shows.
        until(() -> t.findViewById(R.id.lnrStatusTrackingOrder).getVisibility() == View.VISIBLE, "not found panel");
        // 100001 is a seeded order, and its details open directly.
        code.setText("100001");
        t.findViewById(R.id.btnCheckOrderTracking).performClick();
        DetailsOrdersActivity d = AppRun.next(DetailsOrdersActivity.class, 5000);
        assertEquals("100001", text(d, R.id.txtNumberOrderActivityDetailsOrders));
        assertEquals("تایید شده", text(d, R.id.txtStatuseOrderActivityDetailsOrders));
        assertEquals(1, ((ListView) d.findViewById(R.id.listProductDetailsOrders)).getAdapter().getCount());

        code.setText(placedCode);
        t.findViewById(R.id.btnCheckOrderTracking).performClick();
        DetailsOrdersActivity mine = AppRun.next(DetailsOrdersActivity.class, 5000);
        assertEquals(1, ((ListView) mine.findViewById(R.id.listProductDetailsOrders)).getAdapter().getCount());
        // The typed code is shown as the order's code, and no automatic discount is listed.
        assertEquals("OFF10", text(mine, R.id.txtDiscountCodeOrderActivityDetailsOrders));
        assertEquals("", text(mine, R.id.txtDiscountCodeAuto));
    }
}
