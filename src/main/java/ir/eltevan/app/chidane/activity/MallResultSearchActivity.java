/*
 * Shows a mall search result list whose kind and title come from the launching intent's extras.
 * TypeSearch picks the adapter (0 for shops, 1 for products), and SizeArray decides between
 * filling the list and revealing the empty-result text.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.eltevan.app.chidane.adapter.AdapterListShopsMall;
import ir.eltevan.app.chidane.adapter.AdapterSearchListProductsMall;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBarMall;

import www.photonsec.ir.R;

public class MallResultSearchActivity extends BaseAppCompactActivity {

    ListView lstSearchMall;
    String TitleSearch;
    TextView txtEmpty;
    private int typeSearch;
    private int sizeArray;

    @Override
    protected void onResume() {
        // Reassigned on every resume so the shared G.currentActivity points back at this screen
        // after another activity was in front.
        G.currentActivity = this;


        ActionBar actionBar = getSupportActionBar();
        new SetActionBarMall(this, actionBar, null);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_activity_result_search);

        G.currentActivity = this;

        lstSearchMall = (ListView)findViewById(R.id.lstSearchMall);
        txtEmpty = (TextView)findViewById(R.id.txtEmpty);

        TextView txtBarCodeReaderSearchMall = (TextView)findViewById(R.id.txtBarCodeReaderSearchMall);


        // With no extras nothing below runs: no title, no adapter, and txtEmpty keeps its layout
        // visibility.
        Bundle extera = getIntent().getExtras();


        if (extera != null) {
            TitleSearch = extera.getString("TitleSearch");
            // Bundle.getInt yields 0 for an absent key, so a missing TypeSearch falls into the
            // shop case and a missing SizeArray shows txtEmpty.
            typeSearch = extera.getInt("TypeSearch");
            setTitle(TitleSearch + "");
            sizeArray = extera.getInt("SizeArray");


            // Any other type sets no adapter and leaves txtEmpty unchanged.
            switch (typeSearch) {
                case 0:
                    // Only the count arrives here. For example, SizeArray 3 installs the shop
                    // adapter, while 0 shows txtEmpty instead.
                    if (sizeArray > 0) {

                        lstSearchMall.setAdapter(new AdapterListShopsMall());
                    } else {
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (sizeArray > 0) {

                        lstSearchMall.setAdapter(new AdapterSearchListProductsMall());
                    } else {
                        txtEmpty.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }
}
