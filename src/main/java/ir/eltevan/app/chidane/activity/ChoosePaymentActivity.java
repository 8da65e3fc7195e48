/*
 * Lets the user choose how to pay for an order, then posts the order. onCreate branches on
 * InfoBuy.PAYMENT_TYPE: 0 fetches online portals into a radio list, 1 fetches bank accounts and
 * asks for a fish number, and 2 and 4 post the order at once. Choosing a row in either adapter
 * stores its id in InfoBuy and reveals the buy button. The button's handler in Ui checks the
 * amount against InfoBuy.PayAmount and InfoBuy.TOTAL_PRICE, fills InfoBuy.OrderParams and calls
 * buy. buy posts the order and, by payment type, opens a payment link or the result screen. State
 * passes through static fields of InfoBuy and G, so buy relies on the fetch and select steps
 * having written them first.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CommaNumber;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemBankAccount;
import ir.eltevan.app.chidane.service.ItemBankPortals;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class ChoosePaymentActivity extends BaseAppCompactActivity {

    /**
     * Set from the IdOrder extra in onCreate; stays 0 when the intent carries no extras.
     */
    private int idOrder;
    /**
     * The Ui built in onCreate. The adapters' radio listeners reach the buy button and the fish
     * fields through it, so it must be assigned before any list row can be clicked.
     */
    private Ui mUi;

    /**
     * Resets G.currentActivity on every resume, because buy's portal branch starts its next screen
     * through G.currentActivity and needs it to be this visible activity.
     */
    @Override
    protected void onResume() {
        G.currentActivity = ChoosePaymentActivity.this;
        ActionBar actionBar = getSupportActionBar();

        new SetActionBar(ChoosePaymentActivity.this, actionBar, null);
        super.onResume();
    }

    /**
     * Only request code 1 with RESULT_OK is handled: an empty OK result goes back to the caller
     * and this screen closes. Any other code or result leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment);
        G.currentActivity = this;

        // Building Ui binds the views and installs the buy-button handler. lnPay starts hidden,
        // and only the portal branch below shows it again.
        Ui ui = mUi = new Ui(getWindow().getDecorView());
        ui.lnPay.setVisibility(View.GONE);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            idOrder = b.getInt("IdOrder");
        }

        // Values other than 0, 1, 2 and 4 trigger no fetch and no post; only the list setup below
        // runs.
        switch (InfoBuy.PAYMENT_TYPE) {
            case 0:
                ui.txtTitleChoosePayment.setVisibility(View.VISIBLE);
                ui.txtTitleChoosePayment.setText("انتخاب درگاه پرداخت");
                // The portal fetch appends to this shared list, so it is cleared first; otherwise
                // coming back to this screen would show every portal twice.
                G.item_bank_portals.clear();
                // Paired with the CustomProgress.Stop calls in the fetch's success and failure
                // handlers.
                new CustomProgress();
                getBankPortals();
                ui.lnPay.setVisibility(View.VISIBLE);
                break;

            case 1:
                ui.txtTitleChoosePayment.setVisibility(View.VISIBLE);
                ui.txtTitleChoosePayment.setText("انتخاب حساب");
                // Same pairing as the portal branch. The account list is cleared before the fetch
                // appends to it.
                new CustomProgress();
                G.item_bank_account.clear();
                getAccountBank();
                break;

            case 2:
            // Types 2 and 4 need no portal, account or amount choice, so the order is posted
            // straight away with an empty url argument.
            case 4:
                buy("");
                break;
        }

        // The adapters also keep their own single-selection state, because their radio buttons are
        // toggled by hand, not through the list's checked item.
        ui.lstAccountBank.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ui.lstAccountBank.setExpanded(true);

        ui.lstBankPortals.setExpanded(true);

        // When the minimum amount equals the total, no partial amount is possible, so both amount
        // fields are hidden. checkPayAmount still reads their prefilled value. For example,
        // PayAmount 500000 and TOTAL_PRICE 500000 hide the fields, and the prefilled 500000 passes
        // both bounds.
        if (InfoBuy.PayAmount == InfoBuy.TOTAL_PRICE) {
            ui.payAmountEdt.setVisibility(View.GONE);
            ui.payAmountEdta.setVisibility(View.GONE);
        }

    }


    /**
     * Radio-button list of payment portals. Rows are always drawn from G.item_bank_portals by
     * position, not from the list given to the constructor, so the two must be the same list.
     */
    public class ListAdapterBankPortals extends ArrayAdapter<ItemBankPortals> {

        /**
         * -1 means no portal has been chosen yet. mSelectedRB holds the button that is currently
         * checked, so it can be cleared when another row is chosen.
         */
        private int mSelectedPosition = -1;
        private RadioButton mSelectedRB;

        public ListAdapterBankPortals(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapterBankPortals(Context context, int resource, List<ItemBankPortals> items) {
            super(context, resource, items);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;

            // Recycled rows are reused. Their text and click listener are reset below, so a reused
            // row never keeps the old position.
            if (convertView == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_bank_portals, null);
            } else {
                v = convertView;
            }

            // Reads the shared list directly; a null entry leaves the radio text unchanged but
            // still gets a click listener.
            final ItemBankPortals p = G.item_bank_portals.get(position);

            RadioButton RadioButtonItemBankPortals = v.findViewById(R.id.RadioButtonItemBankPortals);

            if (p != null) {
                RadioButtonItemBankPortals.setText(p.name);
            }

            RadioButtonItemBankPortals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one radio button stays checked across the list
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }

                    // The buy button later copies this id into the Payment.PortalId parameter.
                    InfoBuy.PORTAL_ID = p.id;
                    mSelectedPosition = position;
                    mSelectedRB = (RadioButton) v;
                    Ui ui = mUi;
                    // The buy button stays hidden until a portal is chosen, so the button handler
                    // never runs with PORTAL_ID unset from this screen.
                    ui.lnrBuyChoosePayment.setVisibility(View.VISIBLE);
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row clicks are consumed; selection happens through the radio button
                }
            });

            // Drawing any row stops the progress started in onCreate.
            CustomProgress.Stop();
            return v;

        }
    }


    /**
     * Holds the views that parseUi fills from the given root view. The constructor then prefills
     * both amount fields with the minimum amount and installs the buy-button handler. Each new Ui
     * sets a fresh click listener on the same button.
     */
    public class Ui extends HelperUi {

        public TextView txtTitleChoosePayment;
        public LinearLayout lnrBuyChoosePayment;
        public ExpandableHeightListView lstBankPortals;
        public ExpandableHeightListView lstAccountBank;
        public ScrollView scrollViewListBankAccount;
        public EditText edtNumberFishChoosePayment;
        public RadioGroup radioGroupChoosePayment;
        public TextInputLayout TextInputLayoutFishNumber;
        public EditText payAmountEdt;
        public EditText payAmountEdta;
        public LinearLayout lnrMainChoosePayment;

        public RadioButton RadioButtonOnline;
        public RadioButton RadioButtonFish;
        public RadioButton RadioButtonCash;
        public RadioButton RadioButtonUssd;
        public LinearLayout lnPay;


        public Ui(View view) {

            parseUi(view);


            // The text is set before the CommaNumber watchers are added, so the initial value is
            // not passed through them. checkPayAmount strips commas in either case.
            payAmountEdt.setText(InfoBuy.PayAmount + "");
            payAmountEdta.setText(InfoBuy.PayAmount + "");
            payAmountEdta.addTextChangedListener(new CommaNumber(payAmountEdta));
            payAmountEdt.addTextChangedListener(new CommaNumber(payAmountEdt));

            lnrBuyChoosePayment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When offline, only a message is shown; no progress starts and nothing is
                    // written to OrderParams.
                    if (G.checkOnlineState()) {
                        new CustomProgress();
                        // Stays false unless a branch passes validation, and buy runs only when it
                        // is true.
                        boolean checked = false;

                        if (InfoBuy.PAYMENT_TYPE == 0) {
                            // The portal path reads payAmountEdta, and the account path below
                            // reads payAmountEdt.
                            InfoBuy.OrderParams.put("Payment.PortalId", "" + InfoBuy.PORTAL_ID);
                            checked = checkPayAmount(payAmountEdta.getText().toString());
                        } else if (InfoBuy.PAYMENT_TYPE == 1) {
                            // Spaces are replaced with %20 before the value is stored in InfoBuy
                            // and in the order params.
                            String Fish = edtNumberFishChoosePayment.getText().toString().replaceAll(" ", "%20");

                            InfoBuy.FISH_NUMBER = Fish;

                            // An empty fish number stops the progress and shows a message, and the
                            // amount is not checked. The account id is sent only together with a
                            // fish number.
                            if (Fish.length() > 0) {
                                InfoBuy.OrderParams.put("Payment.FishNumber", Fish);

                                InfoBuy.OrderParams.put("Payment.BankAccountId", InfoBuy.BANK_ACCOUNT_ID + "");

                                checked = checkPayAmount(payAmountEdt.getText().toString());
                            } else {
                                CustomProgress.Stop();
                                ShowMessage.show("لطفا شماره فیش بانک را وارد کنید");
                            }
                        } else if (InfoBuy.PAYMENT_TYPE == 2) {
                        }

                        if (checked) {
                            buy("");
                        } else {
                            CustomProgress.Stop();
                        }
                    } else {
                        ShowMessage.show("لطفا به اینترنت وصل شوید");
                    }


                }

                // Removes commas and parses the amount, then accepts PayAmount <= value <=
                // TOTAL_PRICE with both ends inclusive. For example, with a minimum of 100000 and
                // a total of 300000, "250,000" stores "250000.0" and returns true, while "50,000"
                // shows the message and returns false. A value that fails to parse stores "0" and
                // returns false.
                private boolean checkPayAmount(String pay) {
                    // Built before parsing so that the out-of-range path and the parse-failure
                    // path show the same text, naming the minimum and the total.
                    String msg = "حداقل مبلغ " + InfoBuy.PayAmount + "و حداکثر مبلغ " + InfoBuy.TOTAL_PRICE + " می باشد.";

                    try {
                        Double payA = Double.parseDouble(CommaNumber.trimCommaOfString(pay));

                        if (payA > InfoBuy.TOTAL_PRICE || payA < InfoBuy.PayAmount) {
                            ShowMessage.show(msg);
                            return false;
                        } else {
                            InfoBuy.OrderParams.put("Payment.PayAmount", payA + "");
                        }
                    } catch (Exception e) {
                        InfoBuy.OrderParams.put("Payment.PayAmount", "0");
                        ShowMessage.show(msg);
                        return false;
                    }

                    return true;

                }
            });
        }
    }


    /**
     * Radio-button list of bank accounts, using the same manual single-selection scheme as the
     * portal adapter. Rows are drawn from G.item_bank_account by position, and each row also shows
     * the account number, the card number and the owner.
     */
    public class ListAdapter extends ArrayAdapter<ItemBankAccount> {

        private int mSelectedPosition = -1;
        private RadioButton mSelectedRB;

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ListAdapter(Context context, int resource, List<ItemBankAccount> items) {
            super(context, resource, items);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;

            if (convertView == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.item_bank_account, null);
            } else {
                v = convertView;
            }

            final ItemBankAccount p = G.item_bank_account.get(position);

            RadioButton RadioButtonNameBankAccount = v.findViewById(R.id.RadioButtonNameBankAccount);
            TextView txtAccountNumberItemBankAccount = v.findViewById(R.id.txtAccountNumberItemBankAccount);
            TextView txtOwnerItemBankAccount = v.findViewById(R.id.txtOwnerItemBankAccount);
            TextView txtOwnerItemBankAccountCart = v.findViewById(R.id.txtOwnerItemBankAccountCart);
            TextView txtCartNumberItemBankAccount = v.findViewById(R.id.txtCartNumberItemBankAccount);
            LinearLayout lnrCardNumber = v.findViewById(R.id.lnrCardNumber);
            // The card-number block is made visible on every row, even when the card number is
            // empty.
            lnrCardNumber.setVisibility(View.VISIBLE);

            if (p != null) {
                RadioButtonNameBankAccount.setText(p.name);
                txtAccountNumberItemBankAccount.setText(p.account_number);
                txtCartNumberItemBankAccount.setText(p.card_number);
                txtOwnerItemBankAccount.setText(p.owner);
                txtOwnerItemBankAccountCart.setText(p.owner);

                // getAccountBank has already turned missing values into "", so these length checks
                // hide the owner labels for an absent account number or card number.
                if (p.account_number.length() > 0) {
                    txtOwnerItemBankAccount.setVisibility(View.VISIBLE);
                } else {
                    txtOwnerItemBankAccount.setVisibility(View.GONE);
                }
                if (p.card_number.length() > 0) {
                    txtOwnerItemBankAccountCart.setVisibility(View.VISIBLE);
                } else {
                    txtOwnerItemBankAccountCart.setVisibility(View.GONE);
                }
            }

            RadioButtonNameBankAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one radio button stays checked across the list
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }

                    // The buy button sends this id as Payment.BankAccountId, together with the
                    // fish number.
                    InfoBuy.BANK_ACCOUNT_ID = p.id;
                    mSelectedPosition = position;
                    mSelectedRB = (RadioButton) v;
                    Ui ui = mUi;
                    // The fish-number input and the buy button appear only after an account is
                    // chosen, so the fish check in the button handler runs with an account
                    // selected.
                    ui.edtNumberFishChoosePayment.setVisibility(View.VISIBLE);
                    ui.TextInputLayoutFishNumber.setVisibility(View.VISIBLE);
                    ui.lnrBuyChoosePayment.setVisibility(View.VISIBLE);
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row clicks are consumed; selection happens through the radio button
                }
            });

            CustomProgress.Stop();
            return v;

        }
    }

    /**
     * Sends a GET for the shop's bank accounts with the shop and device headers. On success it
     * appends every parsed account to G.item_bank_account, which onCreate cleared beforehand, and
     * then attaches a ListAdapter.
     */
    private void getAccountBank() {


        // A fresh Ui bound to the same decor view, used inside the response callbacks.
        Ui ui = new Ui(getWindow().getDecorView());

        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.get("https://shop.example/api/bankaccount",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        super.onSuccess(statusCode, headers, response);

                        ui.lnrMainChoosePayment.setVisibility(View.VISIBLE);

                        // Each element is read as a string and parsed on its own. A malformed
                        // element is skipped by the catch, and the elements after it are still
                        // added.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                String StrItems = response.getString(i);
                                JSONObject items = new JSONObject(StrItems);
                                int Id = items.getInt("Id");
                                String Name = items.getString("Name");
                                String Owner = items.getString("Owner");
                                String AccountNumber = items.getString("AccountNumber");
                                String CardNumber = items.getString("CardNumber");

                                // With org.json, getString returns the text "null" for a JSON
                                // null. Such values and empty values become "", so the adapter's
                                // length checks treat them as absent.
                                if (CardNumber.length() <= 0 || CardNumber.equals("null")) {
                                    CardNumber = "";
                                }

                                if (AccountNumber.length() <= 0 || AccountNumber.equals("null")) {
                                    AccountNumber = "";
                                }

                                if (Owner.length() <= 0 || Owner.equals("null")) {
                                    Owner = "";
                                }

                                ItemBankAccount bankAccount = new ItemBankAccount();
                                bankAccount.id = Id;
                                bankAccount.name = Name;
                                bankAccount.owner = Owner;
                                bankAccount.account_number = AccountNumber;
                                bankAccount.card_number = CardNumber;

                                G.item_bank_account.add(bankAccount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The adapter is created after the loop, so it sees the complete list.
                        ui.lstAccountBank.setAdapter(new ListAdapter(G.context, R.layout.item_bank_account,
                                G.item_bank_account));
                        ui.scrollViewListBankAccount.setVisibility(View.VISIBLE);
                        ui.lstAccountBank.setVisibility(View.VISIBLE);
                        CustomProgress.Stop();
                    }

                    // Every failure overload only stops the progress. No message is shown, and the
                    // account list stays hidden.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        CustomProgress.Stop();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        CustomProgress.Stop();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        CustomProgress.Stop();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    /**
     * Reads the stored login value and adds it as a cookie named .AspNet.ApplicationCookie to a
     * persistent cookie store. It then sends a GET for the payment portals with the shop and
     * device headers and fills G.item_bank_portals from the response.
     */
    private void getBankPortals() {

        Ui ui = new Ui(getWindow().getDecorView());
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // The cookie is built from G.cookie, which the line above has just reloaded from
        // SharedPanel.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.get("https://shop.example/order/portals",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        super.onSuccess(statusCode, headers, response);

                        ui.lnrMainChoosePayment.setVisibility(View.VISIBLE);

                        // Here the try wraps the whole loop, unlike the account fetch. One
                        // malformed element stops the portals after it from being added, while
                        // those already added stay in the list.
                        try {
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject item = response.getJSONObject(i);

                                String Name = item.getString("Name");
                                String PicLink = item.getString("PicLink");
                                // A missing Id or BankPortalId becomes 0 instead of throwing.
                                int Id = item.optInt("Id", 0);
                                int BankPortalId = item.optInt("BankPortalId", 0);

                                ItemBankPortals task = new ItemBankPortals();
                                task.name = Name;
                                // PicLink is stored with Urls.IMAGE in front of it.
                                task.pic_link = Urls.IMAGE + PicLink;
                                task.id = Id;
                                task.bank_portal_id = BankPortalId;

                                G.item_bank_portals.add(task);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ui.lstBankPortals.setAdapter(new ListAdapterBankPortals(G.context, R.layout.item_bank_portals,
                                G.item_bank_portals));

                        // The account section is hidden because the portal path does not use it.
                        ui.scrollViewListBankAccount.setVisibility(View.GONE);
                        ui.lstBankPortals.setVisibility(View.VISIBLE);
                        CustomProgress.Stop();
                    }

                    // Failures only stop the progress; the portal list stays unpopulated.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        CustomProgress.Stop();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        CustomProgress.Stop();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        CustomProgress.Stop();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    /**
     * Posts InfoBuy.OrderParams as the order, after calling InfoBuy.BuildParams, and on a JSON
     * object reply routes by InfoBuy.PAYMENT_TYPE.
     */
    private void buy(final String url) {

        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);

        InfoBuy.BuildParams();

        client.post("https://shop.example/order/add5", InfoBuy.OrderParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d("OrderRegister", "onSuccess: " + response);

                // The reply decides where to go next: type 0 opens a payment link, and types 1, 2
                // and 4 open ResultBuyActivity with the returned Code.
                switch (InfoBuy.PAYMENT_TYPE) {
                    case 0:
                        String link = response.optString("Link", "");

                        if (SetActionBar.badgeGray != null) {
                            SetActionBar.badgeGray.hide();
                        }

                        // MySettings.internalBrowser chooses the route. When false, the URL opens
                        // in an external viewer through ACTION_VIEW. When true, it opens in
                        // WebViewActivity, with StateUrl telling it that Content is a URL.
                        if (!MySettings.internalBrowser) {
                            CustomProgress.Stop();
                            String url = "http://" + MySettings.domain + link;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            G.currentActivity.startActivity(i);
                        } else {
                            Intent intent = new Intent(G.context, WebViewActivity.class);
                            intent.putExtra("TypeHtml", "پرداخت آنلاین");
                            intent.putExtra("Content", "http://" + MySettings.domain + link);
                            intent.putExtra("StateUrl", true);
                            G.currentActivity.startActivity(intent);
                        }
                        break;
                    case 1:
                        // FLAG_ACTIVITY_CLEAR_TOP is set only for the fish payment. The result
                        // screen gets isFish, the order Code and the total.
                        Intent intent = new Intent(G.context, ResultBuyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isFish", true);
                        intent.putExtra("Code", response.optString("Code", ""));
                        intent.putExtra("TotalPrice", InfoBuy.TOTAL_PRICE);
                        startActivity(intent);
                        break;
                    // Types 2 and 4 open the same result screen without the clear-top flag.
                    case 2:
                    case 4:
                        Intent intent2 = new Intent(G.context, ResultBuyActivity.class);

                        intent2.putExtra("isFish", true);
                        intent2.putExtra("Code", response.optString("Code", ""));
                        intent2.putExtra("TotalPrice", InfoBuy.TOTAL_PRICE);
                        startActivity(intent2);
                        break;
                }
            }

            // A JSON array reply goes only to the base handler, with no navigation.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }

            // Each failure overload stops the progress and shows an error message before calling
            // the base handler.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgress.Stop();
                ShowMessage.show("مشکل در ثبت اطلاعات");
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                ShowMessage.show("مشکل در ثبت اطلاعات");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                ShowMessage.show("مشکل در ثبت در اطلاعات");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
