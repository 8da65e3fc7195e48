/*
 * Shows one gallery chosen by the caller. onCreate empties the three shared item lists, reads the
 * Title and Id extras and starts a GetShopGallery load for that Id, while onResume stores this
 * activity in G.currentActivity again and reapplies the action bar setup. The grid sits in a
 * public static field so code outside the activity can reach it.
 */
package ir.eltevan.app.chidane.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.GridView;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetShopGallery;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;

import www.photonsec.ir.R;

public class ShopGalleryActivity extends BaseAppCompactActivity {

    public static GridView gridViewShopGallery;
    ProgressDialog progressDialog;
    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar ab = getSupportActionBar();
        new SetActionBar(this, ab, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_gallery);

        G.currentActivity = this;


        gridViewShopGallery = (GridView) findViewById(R.id.gridViewShopGallery);

        // The lists are cleared first so items from a gallery opened earlier do not mix with the
        // new load.
        G.item_shop_video.clear();
        G.item_shop_image.clear();
        G.item_shop_gallery.clear();

        Bundle extera = getIntent().getExtras();
        // With no extras, nothing is loaded and the title stays unchanged.
        if (extera != null) {


            setTitle(extera.getString("Title", ""));

            CustomProgress customProgress = new CustomProgress();

            // A missing Id extra gives 0 here, and the load still starts with that value.
            new GetShopGallery(extera.getInt("Id", 0));


        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
