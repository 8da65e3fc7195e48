/*
 * Shows the gallery groups in a grid. onCreate binds the grid, attaches the empty-state text view
 * and starts a GetGroupGallery load. onResume stores this activity in G.currentActivity again and
 * reapplies the action bar setup.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.GridView;
import android.widget.TextView;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetGroupGallery;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;

import www.photonsec.ir.R;

public class ShopGalleryGroupActivity extends BaseAppCompactActivity {
    public static GridView gridViewGroupGallery;
    TextView emptyView;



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
        setContentView(R.layout.activity_shop_gallery_group);

        // The grid is held in a public static field that each new instance overwrites in onCreate.
        gridViewGroupGallery = (GridView) findViewById(R.id.gridViewGroupGallery);

        G.currentActivity = this;
        Bundle extera = getIntent().getExtras();
        emptyView= (TextView) findViewById(android.R.id.empty);
        // While the grid has no adapter or an empty one, the android.R.id.empty text is shown in
        // its place.
        gridViewGroupGallery.setEmptyView(emptyView);
        CustomProgress customProgress = new CustomProgress();
        new GetGroupGallery();



    }
}
