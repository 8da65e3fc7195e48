/*
 * Shows a category's list of mall shops. onCreate binds the layout and applies the title, header
 * visibility and background colours from the launching intent, then hands the category id and list
 * flag to GetShopList. onResume re-registers this activity as G.currentActivity and rebuilds the
 * mall action bar.
 */
package ir.eltevan.app.chidane.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import ir.eltevan.app.chidane.getjson.GetShopList;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBarMall;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class MallListShopActivity extends AppCompatActivity {

    public static ArrayList<Integer> arrayId = new ArrayList<>();
    /**
     * Static, so the views are reachable without an activity reference; each onCreate rebinds them
     * to the newest instance.
     */
    public static ListView lstListShopMall;
    public static LinearLayout lnrHeaderListShops;
    public static LinearLayout lnrMainListShops;
    int id;

    @Override
    protected void onResume() {
        ActionBar actionBar = getSupportActionBar();
        new SetActionBarMall(MallListShopActivity.this, actionBar, null);
        // Set on every resume, not just in onCreate, so the shared current-activity reference
        // points back here after another screen closes.
        G.currentActivity = MallListShopActivity.this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_activity_listshop);

        G.currentActivity = MallListShopActivity.this;

        lstListShopMall = (ListView) findViewById(R.id.lstListShopMall);
        lnrHeaderListShops = (LinearLayout) findViewById(R.id.lnrHeaderListShops);
        lnrMainListShops = (LinearLayout) findViewById(R.id.lnrMainListShops);

        // Without extras, no title, colours or GetShopList call are applied.
        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            setTitle(extera.getString("NameCategory"));
            boolean isList = extera.getBoolean("IsList", false);
            if (isList) {
                lnrHeaderListShops.setVisibility(View.GONE);
            }
            GetShopList getShopList = new GetShopList(extera.getInt("IdCategory"), isList);

            // Color1 and Color2 must be bare hex digits, e.g. "FF8800" becomes "#FF8800";
            // parseColor throws IllegalArgumentException for anything else.
            lnrHeaderListShops.setBackgroundColor(Color.parseColor("#" + extera.getString("Color1")));
            lnrMainListShops.setBackgroundColor(Color.parseColor("#" + extera.getString("Color2")));
        }
    }


}
