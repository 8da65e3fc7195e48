/*
 * Shows and edits the signed-in customer's profile: name, username, email, phones, postal code,
 * address, description, province and city, an optional depot and an optional map location.
 * onCreate binds the views, loads provinces and the user's stored data, and wires the spinners so
 * that choosing a province loads its cities. The save button copies the form into a User,
 * validates it, optionally asks for mobile verification, and then sends it through
 * Utils.SaveProfile. Location and region choices are kept in static InfoBuy fields that
 * GpsActivity and this screen share, and onResume re-reads them after returning from the map.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.adapter.DepotAdapter;
import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.custom.PhoneNumberTextWatcher;
import ir.eltevan.app.chidane.custom.PostalCodeTextWatcher;
import ir.eltevan.app.chidane.getjson.GetUserInfo;
import ir.eltevan.app.chidane.getjson.LocationRepository;
import ir.eltevan.app.chidane.helper.OkHandler;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.SizeService;
import ir.eltevan.app.chidane.service.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Public static so that other classes can reach the form fields; they are assigned in onCreate
     * and point at the views of the latest instance.
     */
    public static EditText edtUsernameActivityProfile;
    public static EditText edtPhoneActivityProfile;

    public static EditText edtAddressActivityProfile;
    public static EditText edtMobileActivityProfile;
    public static EditText edtDescriptionActivityProfile;
    public static EditText edtPostalCodeActivityProfile;
    public static EditText edtNameActivityProfile;
    public static Spinner citySpinner;
    public static Spinner provinceSpinner;
    public static EditText edtEmailActivityProfile;

    public static boolean saved = false;

    /**
     * Provinces are loaded once in onCreate and fill provinceSpinner; each province choice builds
     * its own city LocationRepository.
     */
    public static LocationRepository Province;
    public LocationRepository City;

    /**
     * Static ProvinceId and CityId are read here but never assigned; CityId is passed to the city
     * loader on every province change.
     */
    public static int ProvinceId;
    public static int CityId;

    /**
     * Instance copies of the latest province and city spinner ids, mirrored into user and InfoBuy
     * by the selection listeners.
     */
    private int provinceId;
    private int cityId;

    private GoogleApiClient client2;
    public LinearLayout depotLL;
    public Spinner depotSp;
    /**
     * Depot last confirmed by a successful save, seeded from MySettings.DepotId; onBackPressed
     * checks this value rather than user.DepotId, so picking a depot without saving does not
     * unlock leaving.
     */
    public static long depotId;
    /**
     * The "dep" extra from the starting intent; a value of "0" makes back navigation open
     * HomeActivity.
     */
    public static String dep;

    public TextView txtGoGpsActivity;
    public TextView txtPlaceTransferee;
    public TextView txtClearPlaceTransferee;
    public LinearLayout lnrShowPlace;
    public LinearLayout lnrSaveProfile;

    /**
     * Collects form and selection values until the save button sends it; spinner listeners and
     * LocHandler write the region and depot fields into it directly.
     */
    User user;

    /**
     * Builds the App Indexing view action for this page; onStart and onStop each build a fresh but
     * equal action, so start and end describe the same page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Profile Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client must be connected before the indexing start call, and onStop reverses the
        // order by ending first and disconnecting after; client2 is created at the end of
        // onCreate, which always runs before onStart.
        client2.connect();
        AppIndex.AppIndexApi.start(client2, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client2, getIndexApiAction());
        client2.disconnect();
    }


    @Override
    protected void onResume() {
        // Registers this screen as the current activity again, because another screen such as
        // GpsActivity may have replaced it while it was paused.
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
        SetActionBar sac = new SetActionBar(this, actionBar, null);
        // Shows the stored point only when both coordinates are above zero; for example 35.7 ,
        // 51.4 shows the row, while a cleared location of 0.0 , 0.0 leaves the row as it was.
        if (InfoBuy.LATITUDE > 0.0d && InfoBuy.LONGITUDE > 0.0d) {
            txtPlaceTransferee.setText(InfoBuy.LATITUDE + " , " + InfoBuy.LONGITUDE);
            lnrShowPlace.setVisibility(LinearLayout.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Prompts the user to turn on location services, opened when the map is requested while they
     * are off.
     */
    public void dialogInfo() {
        final Dialog dialog = new Dialog(this);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_location_settings);
        Window window = dialog.getWindow();
        // The transparent window background lets the layout's own shape show, and WRAP_CONTENT
        // with CENTER keeps the dialog sized to its content in the middle of the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        final TextView txtOnLocation = (TextView) dialog.findViewById(R.id.txtOnLocation);
        final TextView txtCloseDialogLocation = (TextView) dialog.findViewById(R.id.txtCloseDialogLocation);
        final LinearLayout lnrMainDialogLocation = (LinearLayout) dialog.findViewById(R.id.lnrMainDialogLocation);
        new ScaleInAnimation(lnrMainDialogLocation).animate();
        dialog.show();

        txtOnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system location settings screen and dismisses at once, so on return
                // the user can tap the map button again.
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);

                dialog.dismiss();
            }
        });
        txtCloseDialogLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the exit animation first and dismisses 500 ms later; dismissing straight
                // away would cut the animation off.
                new ExplodeAnimation(lnrMainDialogLocation).animate();
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() { dialog.dismiss(); }
                }, 500);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Any SDK above 9 gets a permit-all thread policy, so StrictMode no longer flags network
        // or disk work done on the main thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        depotId = MySettings.DepotId;
        setContentView(R.layout.activity_profile);
        // Launches without extras make getExtras() return null, which throws here; the catch
        // leaves dep as it was and startup continues.
        try{dep = getIntent().getExtras().getString("dep");}catch(Exception e){e.printStackTrace();}
        user = new User();
        G.currentActivity = this;
        edtUsernameActivityProfile = (EditText) findViewById(R.id.edtUsernameActivityProfile);
        edtMobileActivityProfile = (EditText) findViewById(R.id.edtMobileActivityProfile);
        edtNameActivityProfile = (EditText) findViewById(R.id.edtNameActivityProfile);
        edtPhoneActivityProfile = (EditText) findViewById(R.id.edtPhoneActivityProfile);
        edtPostalCodeActivityProfile = (EditText) findViewById(R.id.edtPostalCodeActivityProfile);
        edtDescriptionActivityProfile = (EditText) findViewById(R.id.edtDescriptionActivityProfile);
        edtEmailActivityProfile = (EditText) findViewById(R.id.edtEmailActivityProfile);
        edtAddressActivityProfile = (EditText) findViewById(R.id.edtAddressActivityProfile);
        lnrSaveProfile = (LinearLayout) findViewById(R.id.lnrSaveProfile);

        citySpinner = (Spinner) findViewById(R.id.citySpinner);
        provinceSpinner = (Spinner) findViewById(R.id.provinceSpinner);

        TextView tvDepot = (TextView)findViewById(R.id.depotLabel);
        tvDepot.setText(MySettings.DepotText);

        depotLL = (LinearLayout)findViewById(R.id.depotLL);
        depotSp = (Spinner)findViewById(R.id.depotSp);

        LinearLayout postalLL = (LinearLayout)findViewById(R.id.postalLL);
        // With HidePostalCode set, the postal row is hidden and the save check below also skips
        // the ten-digit rule.
        if(MySettings.HidePostalCode)
            postalLL.setVisibility(LinearLayout.GONE);

        txtGoGpsActivity = (TextView) findViewById(R.id.txtGoGpsActivity);
        txtPlaceTransferee = (TextView) findViewById(R.id.txtPlaceTransferee);
        txtClearPlaceTransferee = (TextView) findViewById(R.id.txtClearPlaceTransferee);
        lnrShowPlace = (LinearLayout) findViewById(R.id.lnrShowPlace);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Both phone fields share the phone formatter and the postal code gets its own, so the
        // text is reshaped as the user types.
        edtMobileActivityProfile.addTextChangedListener(new PhoneNumberTextWatcher());
        edtPhoneActivityProfile.addTextChangedListener(new PhoneNumberTextWatcher());
        edtPostalCodeActivityProfile.addTextChangedListener(new PostalCodeTextWatcher());

        // Depots are fetched from the server only when the shared G.depots list is still empty;
        // otherwise the cached list is shown straight away.
        if(MySettings.SelectDepot)
        {      if(G.depots.size() == 0)
            {
                SizeService.getDepots(new OkHandler() {
                    @Override
                    public void handleOk() {
                        showDepots();
                    }
                });
            }
            else
                showDepots();
        }
        // Activate for show Map
        if(MySettings.showMap){
            txtGoGpsActivity.setVisibility(LinearLayout.VISIBLE);
        }else{
            txtGoGpsActivity.setVisibility(LinearLayout.GONE);
        }

            txtGoGpsActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Location services are checked only when the map is enabled; when the map is
                    // off the button is hidden, but a click would still open GpsActivity.
                    if (MySettings.showMap && !G.isLocationServiceEnabled()) {
                        dialogInfo();
                    } else {
                        Intent intent = new Intent(G.context, GpsActivity.class);
                        startActivity(intent);
                    }
                }
            });
        txtClearPlaceTransferee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets both coordinates to 0.0, which the positive checks in onResume
                // and LocHandler.Load then treat as no location; a save after this sends "0.0" for
                // both.
                InfoBuy.LATITUDE = 0.0d;
                InfoBuy.LONGITUDE = 0.0d;
                txtPlaceTransferee.setText("");
                lnrShowPlace.setVisibility(LinearLayout.GONE);
            }
        });

        // Province list for a fixed country id; its items feed provinceSpinner, whose listener
        // then fetches cities.
        Province = new LocationRepository("http://shop.example/api/country/11/provinces", provinceSpinner);
        // Passes a LocHandler to GetUserInfo; its Load method applies the stored location and
        // depot to this screen.
        new GetUserInfo(new LocHandler());

        Log.d("", "province: "+ user.ProvinceId);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The adapter item id is used as the city id and copied into InfoBuy, the cityId
                // field and the pending user at once, so all three stay in step.
                InfoBuy.CityId = id;
                cityId = (int) id;
                user.CityId = cityId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The city spinner is disabled and reset before its list is reloaded, so a city
                // from the old province cannot stay selected against the new one.
                citySpinner.setEnabled(false);
                citySpinner.setSelection(0);
                InfoBuy.ProvinceId = id;
                provinceId = (int) id;

                user.ProvinceId = provinceId;
                // The province's spinner id is put into the city URL; for example id 8 requests
                // .../country/8/cities.
                LocationRepository city = new LocationRepository("http://shop.example/api/country/" + id + "/cities", citySpinner);
                Log.d("", "province: "+ user.ProvinceId);
                city.getAll(CityId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        lnrSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies every form field into user right before validating, so edits made after
                // the last spinner change are included.
                final CustomProgress customProgress = new CustomProgress();

                user.Username = edtUsernameActivityProfile.getText().toString();
                user.FirstName = edtNameActivityProfile.getText().toString();
                user.Email = edtEmailActivityProfile.getText().toString();
                user.Phone = edtPhoneActivityProfile.getText().toString();
                user.Mobile = edtMobileActivityProfile.getText().toString();
                user.PostalCode = edtPostalCodeActivityProfile.getText().toString();
                user.Description = edtDescriptionActivityProfile.getText().toString();
                user.Address = edtAddressActivityProfile.getText().toString();
                // The form has no last-name field, so the last name comes from the first loaded
                // user-info item, or null when none has loaded.
                user.LastName = G.item_user_info.isEmpty() ? null : G.item_user_info.get(0).last_name;

                user.Longitude = Double.toString(InfoBuy.LONGITUDE);
                user.Latitude = Double.toString(InfoBuy.LATITUDE);

                // Checks run in a fixed order and stop at the first failure: phone, mobile, postal
                // code, depot, then the verification choice. Blank phone or mobile values pass,
                // since only non-blank ones must be valid.
                if(!Utils.isNullOrWhitespace(user.Phone) && !Utils.validPhone(user.Phone)){
                    CustomProgress.Stop();
                    ShowMessage.show(getResources().getString(R.string.notValidPhone));
                } else if(!Utils.isNullOrWhitespace(user.Mobile) && !Utils.validPhone(user.Mobile)) {
                    CustomProgress.Stop();
                    ShowMessage.show(getResources().getString(R.string.notValidMobile));
                } else if (!MySettings.HidePostalCode && user.PostalCode.length()!=10){
                    CustomProgress.Stop();
                    ShowMessage.show(getResources().getString(R.string.postalcodeerror));
                }else if (user.DepotId == 0 && MySettings.DepotInProfile && MySettings.SelectDepot){
                    CustomProgress.Stop();
                    ShowMessage.show(getResources().getString(R.string.depotReq));
                }
                else if(!Utils.isNullOrWhitespace(user.Mobile) && !user.Mobile.equals(edtMobileActivityProfile.getTag().toString()) && MySettings.EnableTwoFactorVerification)
                {
                    RegisterActivity.showVerification(new OkHandler() {
                        @Override
                        public void handleOk() {
                            try {
                                Utils.SaveProfile(user, new JsonHttpResponseHandler(){
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        CustomProgress.Stop();
                                        // The verified number becomes the new tag, so saving again
                                        // with the same mobile skips verification.
                                        edtMobileActivityProfile.setTag(user.Mobile);
                                        Utils.SaveUserName(edtNameActivityProfile.getText().toString(), edtUsernameActivityProfile.getText().toString());
                                        // Updates both the saved setting and the static depotId,
                                        // which lets onBackPressed allow leaving once a depot has
                                        // been saved.
                                        MySettings.DepotId = depotId = user.DepotId;
                                        ShowMessage.show("پروفایل شما با موفقیت بروز شد");
                                    }
                                });

                            } catch (UnsupportedEncodingException e) {
                                CustomProgress.Stop();
                                e.printStackTrace();
                            }
                        }
                    }, user.Mobile);
                }
                else{
                    try {
                        // The plain save path matches the verified one, except that the mobile tag
                        // stays unchanged.
                        Utils.SaveProfile(user, new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                CustomProgress.Stop();
                                Utils.SaveUserName(edtNameActivityProfile.getText().toString(), edtUsernameActivityProfile.getText().toString());
                                MySettings.DepotId = depotId = user.DepotId;
                                ShowMessage.show("پروفایل شما با موفقیت بروز شد");
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        CustomProgress.Stop();
                        e.printStackTrace();
                    }
                }
            }
        });
        // Client for the App Indexing API.
        client2 = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Reveals the depot row and lists G.depots in it; each selection stores the adapter item id as
     * user.DepotId, and the value takes effect only on the next successful save.
     */
    private void showDepots(){
        depotLL.setVisibility(LinearLayout.VISIBLE);
        DepotAdapter da = new DepotAdapter(G.depots);
        depotSp.setAdapter(da);
        depotSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                user.DepotId = l;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a depot is required and none has been saved, back only shows the depot message and
        // the screen stays open.
        if(depotId == 0 && MySettings.DepotInProfile && MySettings.SelectDepot){
            ShowMessage.show(getResources().getString(R.string.depotReq));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }else if(dep != null && dep.equals("0")) {
            startActivity(new Intent(this, HomeActivity.class));
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Posts the given fields as query parameters to the customer edit endpoint, authenticating
     * with a stored session cookie and shop and device headers.
     */
    private void saveProfile(String Username,
                             String FirstName,
                             String LastName,
                             String Email,
                             String Phone,
                             String Mobile,
                             String PostalCode,
                             String Description,
                             String Address){

        // The login cookie value stored under INFOLOGIN/pk is put into a persistent store for the
        // shop domain with path "/", so the request carries it as the application cookie.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("shop.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        // Each value is URL-encoded before it is joined into the query string, so characters such
        // as & or spaces cannot split or corrupt parameters.
        client.post("http://shop.example/customer/edit"+
                        "?UserName=" + encodeParam(Username) +
                        "&FirstName=" + encodeParam(FirstName) +
                        "&LastName=" + encodeParam(LastName) +
                        "&Email=" + encodeParam(Email) +
                        "&PhoneNumber=" + encodeParam(Phone) +
                        "&Cell=" + encodeParam(Mobile) +
                        "&Description=" + encodeParam(Description) +
                        "&PostalCode=" + encodeParam(PostalCode) +
                        "&Address=" + encodeParam(Address)
                , new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        CustomProgress.Stop();
                        Utils.SaveUserName(FirstName, Username);
                        ShowMessage.show("پروفایل شما با موفقیت بروز شد");
                    }
                });

    }


    /**
     * Encodes a value as UTF-8 form data; for example "a b&c" becomes "a+b%26c". String.valueOf
     * turns a null argument into the four letters null, and because UTF-8 always exists the catch
     * is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Applies the loaded user data to this screen; it is an inner class, so it reaches the
     * activity's views and user directly.
     */
    public class LocHandler
    {
        public void Load(long depotId)
        {
            // The location row is refreshed here as in onResume, because the user data may arrive
            // after onResume has already run.
            if(InfoBuy.LATITUDE > 0.0d && InfoBuy.LONGITUDE > 0.0d){
                txtPlaceTransferee.setText(InfoBuy.LATITUDE + " , " + InfoBuy.LONGITUDE);
                lnrShowPlace.setVisibility(LinearLayout.VISIBLE);
            }
            user.DepotId = depotId;
            // Selects the spinner row whose depot id matches; with no match the selection stays as
            // it is, and with duplicate ids the last matching row wins.
            if(G.depots.size() > 0){
                for (int i = 0; i < G.depots.size() ; i++) {
                    if(G.depots.get(i).id == depotId)
                        depotSp.setSelection(i);
                }
            }
        }
    }
}
