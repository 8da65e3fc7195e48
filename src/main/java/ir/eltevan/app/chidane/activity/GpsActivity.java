/*
 * Lets the user pick a place on a Google map and passes the chosen coordinates back through the
 * static InfoBuy.LATITUDE and InfoBuy.LONGITUDE fields. onCreate restores the last camera from
 * shared preferences and saves it again whenever the zoom changes. When InfoBuy already holds a
 * positive longitude, it drops a marker there and flies to it. Tapping the map replaces any marker
 * with one at the tapped point and opens a confirmation dialog; confirming writes the point into
 * InfoBuy and closes the activity after a 500 ms animation delay, while cancelling only dismisses
 * the dialog.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class GpsActivity extends AppCompatActivity {

    GoogleMap map;
    ArrayList<LatLng> markerPoints;
    /**
     * Preferences file named after the package; it holds the camera's latitude, longitude and zoom
     * as strings under the keys currentlat, currentlng and currentZoom.
     */
    SharedPreferences sp;
    /**
     * Shared with the camera listener, which writes and commits through this one editor.
     */
    SharedPreferences.Editor editor;
    ProgressDialog progress;
    int mapMode = 0;
    TextView tvDistanceDuration;
    TextView clock, textView1;


    Boolean rotateplus = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        getSupportActionBar().hide();
        setTitle("");


        //       get preferences by package name
        sp = getSharedPreferences(getApplicationInfo().packageName, 0);
        //       get editor shared for save
        editor = sp.edit();
        tvDistanceDuration = (TextView) findViewById(R.id.tv_distance_time);

        clock = (TextView) findViewById(R.id.clock);
        textView1 = (TextView) findViewById(R.id.textView1);

        markerPoints = new ArrayList<>();
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Every map call below runs inside the try, so a failure here or later skips the rest of
        // the setup instead of crashing the activity.
        map = fm.getMap();

        try {
            final CameraPosition cameraPosition;
            cameraPosition = map.getCameraPosition();
            // The values are strings parsed with Float.valueOf, so they pass through float before
            // LatLng widens them back to double. The default zoom "5.0f" parses to 5.0 because
            // Java accepts a trailing f suffix.
            String currentlat = sp.getString("currentlat", "32.420654");
            String currentlng = sp.getString("currentlng", "53.682362");
            String currentZoom = sp.getString("currentZoom", "5.0f");

            if (cameraPosition != null) {
                //restore the last saved map location
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Float.valueOf(currentlat), Float.valueOf(currentlng)), Float.valueOf(currentZoom)));
            }
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                // Starts at -1, which no real zoom equals, so the first camera change always saves
                // the state.
                private float currentZoom = -1;

                @Override
                public void onCameraChange(CameraPosition pos) {


                    double cs = pos.target.latitude;
                    double cd = pos.target.longitude;
                    //update zoom if zoom changed
                    if (pos.zoom != currentZoom) {
                        // Position is saved only together with a zoom change. Panning at zoom 5
                        // stores nothing, and a later zoom to 6 stores zoom 6 with the latitude
                        // and longitude of that moment.
                        currentZoom = pos.zoom;
                        //save the camera state
                        editor.putString("currentZoom", currentZoom + "").commit();
                        editor.putString("currentlat", cs + "").commit();
                        editor.putString("currentlng", cd + "").commit();

                    }

                }
            });
            // Without either location permission it is requested here; the tap handler, marker
            // and controls below are set either way.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is not checked in onRequestPermissionsResult, which re-reads both
                // permissions instead.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

            } else {
                map.setMyLocationEnabled(true);
            }
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setRotateGesturesEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);


                // A longitude of zero or less shows no initial marker, so a previously confirmed
                // point is shown only when its longitude is positive.
                if (InfoBuy.LONGITUDE > 0) {
                    MarkerOptions mp = new MarkerOptions().position(new LatLng(InfoBuy.LATITUDE, InfoBuy.LONGITUDE)).title("\u0627\u06cc\u0646\u062c\u0640\u0640\u0640\u0627").snippet("\u0645\u06a9\u0627\u0646 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0627\u06cc\u0646\u062c\u0627\u0633\u062a!").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place));
                    // Clearing first leaves the new marker as the only one on the map.
                    if (mp != null)
                        map.clear();
                    Marker marker = map.addMarker(mp);
                    // Opens the title and snippet bubble without waiting for a tap.
                    marker.showInfoWindow();
                    final LatLng markerLoc = new LatLng(InfoBuy.LATITUDE, InfoBuy.LONGITUDE);
                    final CameraPosition cameraPosition1 = new CameraPosition.Builder()
                            // Sets the center of the map to the marker
                            .target(markerLoc)
                            .zoom(13)                   // Sets the zoom
                            .bearing(90)                // Sets the orientation of the camera to east
                            .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                            .build();                   // Creates a CameraPosition from the builder
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));
                    // Returning true consumes the click, so the button re-centres on the stored
                    // marker with the same zoom 13, bearing 90 and tilt 30 instead of moving to
                    // the device location.
                    map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));
                            return true;
                        }
                    });
                }


                // Every tap discards the previous marker, places one at the tapped point and asks
                // for confirmation. Nothing is written to InfoBuy until the dialog's confirm
                // button is pressed.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(final LatLng point) {
                        MarkerOptions mp = new MarkerOptions().position(new LatLng(point.latitude, point.longitude)).title("\u0627\u06cc\u0646\u062c\u0640\u0640\u0640\u0627").snippet("\u0645\u06a9\u0627\u0646 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0627\u06cc\u0646\u062c\u0627\u0633\u062a!").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place));
                        if (mp != null)
                            map.clear();
                        Marker marker = map.addMarker(mp);
                        marker.showInfoWindow();
                        dialogConfirmationl(point.latitude, point.longitude);


                    }
                });


        } catch (Exception ignored) {
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requestCode and grantResults and re-checks both permissions, so the my-location
        // layer is turned on when either fine or coarse location is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }


    /**
     * Shows a centred dialog with a transparent background whose content scales in. Each button
     * plays an explode animation on that content and acts 500 ms later through
     * G.HANDLER.postDelayed, so the animation can finish first.
     */
    private void dialogConfirmationl(final double latitude, final double longitude) {
        final Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this call has to stay first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation_place);
        // Back presses and outside touches do not close it; only the two buttons do.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView btnConfirmation = (TextView) dialog.findViewById(R.id.btnConfirmation);
        TextView btnCloseDialogConfirmation = (TextView) dialog.findViewById(R.id.btnCloseDialogConfirmation);
        final LinearLayout lnrMainConfirmation = (LinearLayout) dialog.findViewById(R.id.lnrMainConfirmation);
        ScaleInAnimation scaleInAnimation = new ScaleInAnimation(lnrMainConfirmation);
        scaleInAnimation.animate();


        btnCloseDialogConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                ExplodeAnimation explodeAnimation = new ExplodeAnimation(lnrMainConfirmation);
                explodeAnimation.animate();

                /** Set Delay For Close Dialog **/
                G.HANDLER.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                // Runs after the 500 ms delay; the activity stays open and the
                                // tapped marker remains on the map.
                                dialog.dismiss();

                            }
                        }, 500);


            }
        });


        btnConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExplodeAnimation explodeAnimation = new ExplodeAnimation(lnrMainConfirmation);
                explodeAnimation.animate();
                G.HANDLER.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                // finish() only schedules the activity to close, so the two
                                // assignments after it still run. Because the fields are static,
                                // the next launch of this screen shows a marker at the confirmed
                                // point if its longitude is positive.
                                GpsActivity.this.finish();
                                InfoBuy.LATITUDE = latitude;
                                InfoBuy.LONGITUDE = longitude;


                            }
                        }, 500);

            }
        });

        dialog.show();
    }


}
