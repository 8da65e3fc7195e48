/*
 * Parses the "Latitude" and "Longitude" text extras into a map point and puts a titled marker
 * there with its info window open, then moves the camera to it at zoom 15. If either extra is
 * missing or is not a number, it shows a message and closes before touching the map. It records
 * itself in G.currentActivity on both create and resume.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.ShowMessage;

import www.photonsec.ir.R;

/**
 * Shows a mission's delivery address (String extras "Longitude", "Latitude") as a map marker.
 */
public class DrawAddressInMapActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_address_in_map);
        getSupportActionBar().hide();
        G.currentActivity = this;

        LatLng point;
        // A missing extra gives parseDouble a null and throws NullPointerException, while bad text
        // throws NumberFormatException; both are RuntimeExceptions, so one catch handles them.
        try {
            point = new LatLng(Double.parseDouble(getIntent().getStringExtra("Latitude")),
                    Double.parseDouble(getIntent().getStringExtra("Longitude")));
        } catch (RuntimeException e) {
            ShowMessage.show("برای این سفارش موقعیتی ثبت نشده است");
            finish();
            // The return is needed because finish only schedules the close and the map code below
            // would still run without a point.
            return;
        }

        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapDrawAddress);
        GoogleMap map = fm.getMap();
        map.addMarker(new MarkerOptions().position(point).title(getString(R.string.ms_delivery_address))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place))).showInfoWindow();
        // Zoom 15 centres the map on the marker itself rather than on the map's default position.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
    }
}
