/*
 * Opens a mall category listing and starts GetShopCategory for the category id passed in the
 * extras. The list, progress bar and id list are public static fields, so they can be reached
 * without a reference to this activity. Each onCreate overwrites the two views with those of the
 * newest screen.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.ProgressBar;

import ir.eltevan.app.chidane.getjson.GetShopCategory;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBarMall;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class MallListCategoryActivity extends AppCompatActivity {
    public static ListView grdMallListCategory;
    public static ProgressBar progressListCategory;
    /**
     * Static and created once per process, so it is shared by every instance; nothing in this
     * class reads or clears it.
     */
    public static ArrayList<Integer> arrayId = new ArrayList<>();
    int id;

    @Override
    protected void onResume() {
        ActionBar actionBar = getSupportActionBar();
        new SetActionBarMall(MallListCategoryActivity.this, actionBar, null);
        G.currentActivity = this;
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_activity_listcategory);
        G.currentActivity = this;
        grdMallListCategory = (ListView) findViewById(R.id.grdMallListCategory);
        progressListCategory = (ProgressBar) findViewById(R.id.progressListCategory);
        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            // Without extras nothing is loaded and the title is left unchanged.
            new GetShopCategory(extera.getInt("IdCategory"));
            setTitle(extera.getString("TitleCategory"));
        }
    }
}
