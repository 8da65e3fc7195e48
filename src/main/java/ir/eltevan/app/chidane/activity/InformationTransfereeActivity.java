/*
 * Collects the recipient's delivery details: name, landline, mobile, postal code, address, note,
 * an optional map location and an optional province and city. It validates them, copies them into
 * the static InfoBuy fields and opens OrderInfoActivity. When a stored login cookie exists,
 * onCreate first fetches the customer's info, fills the form from it and appends it to
 * G.item_info_user. The Ui helper is rebuilt in onCreate, onResume and getInfoUser, and each build
 * re-wires every listener. State is shared through InfoBuy coordinates and ids, G.cookie, and the
 * CityId field that the province listener passes to each new city repository.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.custom.PhoneNumberTextWatcher;
import ir.eltevan.app.chidane.custom.PostalCodeTextWatcher;
import ir.eltevan.app.chidane.getjson.LocationRepository;
import ir.eltevan.app.chidane.helper.CustomJsonObject;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemInfoUser;
import ir.eltevan.app.chidane.service.User;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class InformationTransfereeActivity extends BaseAppCompactActivity {

    /**
     * Fills the province spinner. It is created inside the Ui constructor, and only when
     * MySettings.ShowSelectProvince is set. getAll is called with the customer's province id, or
     * with 0 when none is known.
     */
    public LocationRepository Province;

    /**
     * CityId holds the city from the fetched customer info. Every province change passes it to the
     * new city repository, and saveProfile sends it.
     */
    int CityId, ProvinceId;
    User user = null;
    /**
     * Set to true only after customer info loads successfully. Together with the checkbox, it
     * decides whether submitting also saves the profile.
     */
    boolean isLogin = false;

    /**
     * Runs again after returning from other screens such as GpsActivity, so a location stored in
     * InfoBuy meanwhile gets shown. Both coordinates must be above zero. For example, 35.7 and
     * 51.4 display "35.7 , 51.4", while 0 or a negative value keeps the row hidden.
     */
    @Override
    protected void onResume() {
        G.currentActivity = this;
        // Building a Ui re-parses the views and registers all listeners again. When
        // ShowSelectProvince is on, it also replaces Province with a fresh repository.
        Ui ui = new Ui(getWindow().getDecorView());
        ActionBar actionBar = getSupportActionBar();
        SetActionBar act = new SetActionBar(this, actionBar, null);

        if (InfoBuy.LATITUDE > 0 && InfoBuy.LONGITUDE > 0) {
            ui.txtPlaceTransferee.setText(InfoBuy.LATITUDE + " , " + InfoBuy.LONGITUDE);
            ui.lnrShowPlace.setVisibility(View.VISIBLE);
        }

        super.onResume();

    }

    /**
     * Only request code 1 with RESULT_OK is handled. This screen then reports RESULT_OK to its own
     * caller and closes, passing the success back up the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("buy", "on result payment type");
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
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

        // Replaces the thread policy with one that permits everything, so StrictMode checks no
        // disk or network access on this thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.activity_information_transferee);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        user = new User();
        // The Ui must be built before Province.getAll below, because the Ui constructor is what
        // assigns Province.
        Ui ui = new Ui(getWindow().getDecorView());
        G.currentActivity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A non-empty cookie means a stored login. getInfoUser then loads provinces itself after
        // success or failure, preselecting the saved one only on success. Without a cookie,
        // provinces load directly with id 0.
        if (G.cookie.length() > 0) {
            CustomProgress customProgress = new CustomProgress();
            getInfoUser();
        } else {
            if (MySettings.ShowSelectProvince) {
                Province.getAll(0);
            }

        }
    }

    /**
     * Re-reads the login token from SharedPanel and attaches it as a secure
     * ".AspNet.ApplicationCookie" cookie. It adds the shop id and device headers, then GETs the
     * customer info. Success fills user, InfoBuy coordinates, the form and G.item_info_user. Each
     * failure overload only stops the progress indicator and loads provinces without a
     * preselection.
     */
    private void getInfoUser() {
        Ui ui = new Ui(getWindow().getDecorView());
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);
        client.get("https://shop.example/customer/info", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                CustomJsonObject object = new CustomJsonObject(response);
                Log.d("", "ooonno: " + response);
                user.Username = object.optString2("UserName");
                user.FirstName = object.optString2("FirstName");
                user.LastName = object.optString2("LastName");
                user.Address = object.optString2("Address");
                user.Description = object.optString2("Description");
                user.Phone = object.optString2("PhoneNumber");
                user.Email = object.optString2("Email");
                user.PostalCode = object.optString2("PostalCode");
                user.Mobile = object.optString2("Cell");
                // The ids are read straight from the raw JSONObject with a default of 0. A missing
                // CityId or ProvinceId therefore becomes 0, which submission treats as unselected.
                user.CityId = response.optInt("CityId", 0);
                user.ProvinceId = response.optInt("ProvinceId", 0);
                user.Longitude = object.optString2("Longitude");
                user.Latitude = object.optString2("Latitude");

                // Longitude is parsed and stored before latitude. If only the latitude text fails
                // to parse, InfoBuy.LONGITUDE keeps the new value while LATITUDE keeps its
                // previous one, and the location row is not updated.
                try {
                    InfoBuy.LONGITUDE = Double.parseDouble(user.Longitude);
                    InfoBuy.LATITUDE = Double.parseDouble(user.Latitude);

                    if (InfoBuy.LATITUDE > 0 && InfoBuy.LONGITUDE > 0) {
                        ui.txtPlaceTransferee.setText(InfoBuy.LATITUDE + " , " + InfoBuy.LONGITUDE);
                        ui.lnrShowPlace.setVisibility(View.VISIBLE);
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.d("", "pppppd: " + user.ProvinceId);

                // CityId is set before Province.getAll. That way, when the province spinner's
                // listener fires, the new city repository receives the saved city id.
                CityId = user.CityId;
                if (MySettings.ShowSelectProvince) {
                    Province.getAll(user.ProvinceId);
                }
                ItemInfoUser item = new ItemInfoUser();
                item.first_name = user.FirstName;
                item.last_name = user.LastName;
                item.address = user.Address;
                item.cell = user.Mobile;
                item.description = user.Description;
                item.postal_code = user.PostalCode;
                item.email = user.Email;
                item.phone_number = user.Phone;
                item.cityId = CityId;
                item.provinceId = user.ProvinceId;
                // Each successful load appends one more ItemInfoUser to the shared
                // G.item_info_user list.
                G.item_info_user.add(item);


                // The last name is skipped when it is blank or the literal text "null". For
                // example, "Ali" with "null" shows as "Ali".
                ui.edtNameTransferee.setText((user.FirstName + " " + ((!Utils.isNullOrWhitespace(user.LastName) && !user.LastName.equals("null")) ? user.LastName : "")).trim());
                ui.edtAddressTransferee.setText(user.Address);
                ui.edtDescriptionTransferee.setText(user.Description);
                ui.edtPostalCodeTransferee.setText(user.PostalCode);
                ui.edtMobileTransferee.setText(user.Mobile);
                ui.edtPhoneTransferee.setText(user.Phone);
                isLogin = true;
                CustomProgress.Stop();
            }

            // The three failure overloads cover the different response bodies the handler can
            // receive: plain text, a JSON array or a JSON object. All three react the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgress.Stop();
                if (MySettings.ShowSelectProvince) Province.getAll(0);
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                if (MySettings.ShowSelectProvince) Province.getAll(0);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                if (MySettings.ShowSelectProvince) Province.getAll(0);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Uses the same cookie and header setup as getInfoUser. It posts the profile fields as query
     * parameters, together with the CityId and ProvinceId fields. A successful response only stops
     * the progress indicator.
     */
    private void saveProfile(String Username, String FirstName, String LastName, String Email, String Phone, String Mobile, String PostalCode, String Description, String Address) {
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        newCookie.setSecure(true);
        myCookieStore.addCookie(newCookie);
        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        client.post("https://shop.example/customer/edit?UserName=" + Username + "&FirstName=" + FirstName + "&LastName=" + LastName + "&Email=" + Email + "&PhoneNumber=" + Phone + "&Cell=" + Mobile + "&Description=" + Description + "&PostalCode=" + PostalCode + "&Address=" + Address + "&CityId=" + CityId + "&ProvinceId=" + ProvinceId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                CustomProgress.Stop();
            }
        });

    }

    /**
     * Holds the form's views after parseUi binds them, and attaches the watchers and click and
     * selection listeners that drive the screen.
     */
    public class Ui extends HelperUi {
        public EditText edtNameTransferee, edtPhoneTransferee, edtMobileTransferee, edtPostalCodeTransferee, edtAddressTransferee, edtDescriptionTransferee;
        public Spinner provinceSpinner, citySpinner;
        public LinearLayout locationLayout, lnrGoPostOrder, lnrShowPlace, llPostalCode;
        public CheckBox checkBoxSaveData;
        public TextView txtGoGpsActivity, txtPlaceTransferee, txtClearPlaceTransferee;

        public Ui(View v) {
            parseUi(v);

            // The landline and mobile fields share PhoneNumberTextWatcher, and the postal code
            // field uses PostalCodeTextWatcher, so all three are reformatted as the user types.
            edtPhoneTransferee.addTextChangedListener(new PhoneNumberTextWatcher());
            edtMobileTransferee.addTextChangedListener(new PhoneNumberTextWatcher());
            edtPostalCodeTransferee.addTextChangedListener(new PostalCodeTextWatcher());
            if (MySettings.HidePostalCode)
                llPostalCode.setVisibility(View.GONE);

            // The token is read fresh here, so the save-data checkbox appears only when a stored
            // login exists.
            G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
            txtClearPlaceTransferee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero in both coordinates is the "no location" state. Every display check and
                    // the onResume check require values above zero.
                    InfoBuy.LATITUDE = 0;
                    InfoBuy.LONGITUDE = 0;
                    txtPlaceTransferee.setText("");
                    lnrShowPlace.setVisibility(View.GONE);
                }
            });
            if (G.cookie.length() > 0)
                checkBoxSaveData.setVisibility(View.VISIBLE);
            else
                checkBoxSaveData.setVisibility(View.GONE);

            if (MySettings.showMap) {
                txtGoGpsActivity.setVisibility(View.VISIBLE);
            } else {
                txtGoGpsActivity.setVisibility(View.GONE);
            }

            txtGoGpsActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The GPS link is visible only when showMap is set. In that case, disabled
                    // location services open the settings dialog instead of GpsActivity.
                    if (MySettings.showMap && !G.isLocationServiceEnabled()) {
                        dialogInfo();
                    } else {
                        Intent intent = new Intent(G.context, GpsActivity.class);
                        startActivity(intent);
                    }
                }
            });
            // With province selection on, the province spinner is backed by a remote list, and
            // each province choice reloads the city list.
            if (MySettings.ShowSelectProvince) {
                locationLayout.setVisibility(View.VISIBLE);
                Province = new LocationRepository("https://shop.example/api/country/11/provinces", provinceSpinner);
                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // The spinner item id becomes the city id. Submission treats 0 as no city
                        // chosen.
                        InfoBuy.CityId = id;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });
                provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Changing province disables the city spinner and resets it to its first
                        // entry. It then stores the new province id and builds a new city
                        // repository from the province's id, loading it with the saved CityId.
                        citySpinner.setEnabled(false);
                        citySpinner.setSelection(0);

                        InfoBuy.ProvinceId = id;

                        LocationRepository City = new LocationRepository(
                                "https://shop.example/api/country/" + id + "/cities", citySpinner);
                        City.getAll(CityId);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });

            } else {
                locationLayout.setVisibility(View.GONE);

            }

            // The checks run in order, and only the first failing one shows its message. Landline
            // may be blank or valid. Mobile must be valid. The postal code must be exactly 10
            // characters unless it is hidden. The address needs at least 10 characters. Province
            // and city must be non-zero when shown. The name must not be blank.
            lnrGoPostOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Name = edtNameTransferee.getText().toString();
                    String Phone = edtPhoneTransferee.getText().toString();
                    String PostalCode = edtPostalCodeTransferee.getText().toString();
                    String Description = edtDescriptionTransferee.getText().toString();
                    String Address = edtAddressTransferee.getText().toString();
                    String Mobile = edtMobileTransferee.getText().toString();
                    boolean mobileValid = Utils.validPhone(Mobile);
                    // The landline number is optional
                    boolean phoneValid = Utils.isNullOrWhitespace(Phone) | Utils.validPhone(Phone);
                    if (!phoneValid) {
                        ShowMessage.show(getResources().getString(R.string.notValidPhone));
                    } else if (!mobileValid) {
                        ShowMessage.show(getResources().getString(R.string.notValidMobile));
                    } else if (PostalCode.length() != 10 && !MySettings.HidePostalCode) {
                        ShowMessage.show(getResources().getString(R.string.postalcodeerror));
                    } else if (Address.length() < 10) {
                        ShowMessage.show(getResources().getString(R.string.addressError));
                    } else if (MySettings.ShowSelectProvince && (InfoBuy.ProvinceId == 0 || InfoBuy.CityId == 0)) {
                        ShowMessage.show(getResources().getString(R.string.stateError));
                    } else if (Utils.isNullOrWhitespace(Name) || Name.length() <= 0) {
                        ShowMessage.show(G.context.getResources().getString(R.string.enter_all_information));
                    } else {
                        // The values go into static InfoBuy fields, shared state that outlives
                        // this screen.
                        InfoBuy.NAME = Name;
                        InfoBuy.PHONE = Phone;
                        InfoBuy.POSTAL_CODE = PostalCode;
                        InfoBuy.DESCRIPTOION = Description;
                        InfoBuy.ADDRESS = Address;
                        InfoBuy.MOBILE = Mobile;

                        // The whole entered name goes into FirstName and LastName is blanked. A
                        // profile save therefore sends the full name as the first name.
                        user.FirstName = Name;
                        user.LastName = "";
                        user.Phone = Phone;
                        user.Mobile = Mobile;
                        user.PostalCode = PostalCode;
                        user.Address = Address;
                        user.Description = Description;
                        user.CityId = (int) InfoBuy.CityId;
                        user.ProvinceId = (int) InfoBuy.ProvinceId;
                        user.Longitude = Double.toString(InfoBuy.LONGITUDE);
                        user.Latitude = Double.toString(InfoBuy.LATITUDE);
                        // The profile is saved only when customer info has loaded and the checkbox
                        // is ticked. In that path, OrderInfoActivity opens only from the success
                        // callback. Otherwise it opens immediately.
                        if ((isLogin & checkBoxSaveData.isChecked())) {
                            try {
                                Utils.SaveProfile(user, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        Log.d("", "dddds: shod");

                                        // Stores the entered name against the account's user name
                                        // before moving on to the order screen.
                                        Utils.SaveUserName(edtNameTransferee.getText().toString(), user.Username);
                                        CustomProgress.Stop();
                                        Intent intent = new Intent(G.context, OrderInfoActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Intent intent = new Intent(G.context, OrderInfoActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a centered, untitled, transparent dialog sized to its content, offering to open
     * location settings. requestFeature must come before setContentView, because the window
     * rejects feature requests once content is set.
     */
    public void dialogInfo() {
        final Dialog dialog = new Dialog(InformationTransfereeActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_location_settings);
        final Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        TextView txtOnLocation = (TextView) dialog.findViewById(R.id.txtOnLocation);
        TextView txtCloseDialogLocation = (TextView) dialog.findViewById(R.id.txtCloseDialogLocation);
        final LinearLayout lnrMainDialogLocation = (LinearLayout) dialog.findViewById(R.id.lnrMainDialogLocation);
        // The scale-in animation starts on the dialog's main layout before the dialog is shown.
        ScaleInAnimation scaleInAnimation = new ScaleInAnimation(lnrMainDialogLocation);
        scaleInAnimation.animate();

        dialog.show();

        txtOnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system location settings screen and closes the dialog. The user
                // returns to this screen afterwards and can tap the GPS link again.
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
                dialog.dismiss();
            }
        });

        txtCloseDialogLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explode animation runs first. Dismissal is posted 500 ms later so the
                // animation can play before the dialog window is removed.
                ExplodeAnimation explodeAnimation = new ExplodeAnimation(lnrMainDialogLocation);
                explodeAnimation.animate();
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);

            }
        });
    }

}
