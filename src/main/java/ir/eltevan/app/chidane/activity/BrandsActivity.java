/*
 * Shows a brand list screen: on creation it inflates the brands layout, binds its views through
 * Ui, shows a CustomProgress, empties the shared G.item_brands list and then constructs GetBrands.
 * On every resume it re-registers itself in G.currentActivity and rebuilds the action bar through
 * SetActionBar.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetBrands;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.SetActionBar;

import www.photonsec.ir.R;

public class BrandsActivity extends BaseAppCompactActivity {
    @Override
    protected void onResume() {
        // Set again on resume so that returning from another screen makes this activity the global
        // current one.
        G.currentActivity = this;
        final ActionBar actionBar = getSupportActionBar();
        SetActionBar setActionBar = new SetActionBar(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands);
        G.currentActivity = this;
        Ui ui = new Ui(getWindow().getDecorView());
        CustomProgress custom = new CustomProgress(this);
        // Emptied before GetBrands is built so entries from an earlier visit are not kept
        // alongside new ones.
        G.item_brands.clear();
        // The instance is not stored, so any work it does has to start in its constructor.
        GetBrands getBrands = new GetBrands();
    }

    public static class Ui extends HelperUi {
        /**
         * Not assigned in this class; Ui leaves filling it to parseUi.
         */
        public ListView lstBrand;

        public Ui(View v) {
            parseUi(v);
        }
    }

}
