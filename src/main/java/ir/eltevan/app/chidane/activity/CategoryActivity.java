/*
 * Shows the contents of one category, chosen by the Title, IdParent and Forbid intent extras. A
 * forbidden category gets only a notice, plus a login link when G.cookie is empty; any other
 * category clears the shared G category lists and constructs four fetchers with the parent id.
 * Views sit in static fields so the nested Ui and other classes can reach them. Clicking a group
 * header either collapses it, opens a product list for a leaf category, or starts a child fetch.
 */
package ir.eltevan.app.chidane.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;

import ir.eltevan.app.chidane.adapter.ExpandableListAdapter;
import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandExpandableListView;
import ir.eltevan.app.chidane.custom.ExpandableHeightGridView;
import ir.eltevan.app.chidane.custom.TwoWayView;
import ir.eltevan.app.chidane.getjson.GetDynamicListsCategory;
import ir.eltevan.app.chidane.getjson.GetExpandableCategory;
import ir.eltevan.app.chidane.getjson.GetExpandableChildCategory;
import ir.eltevan.app.chidane.getjson.GetShortCatsCategory;
import ir.eltevan.app.chidane.getjson.GetSliderCategory;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.service.ItemCategory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import www.photonsec.ir.R;

public class CategoryActivity extends BaseAppCompactActivity {
    /**
     * The static view fields are assigned in onCreate and are null until then; each new instance
     * overwrites them.
     */
    public static LinearLayout lnrLoginNotAccess;
    public static ViewGroup lnrSliderCategoryActivity;
    public JSONArray ResponseJsonCategory;
    ExpandableListAdapter listAdapter;
    public static ExpandExpandableListView expListCategory;
    public static ExpandableHeightGridView grdCategory;
    public static SliderLayout sliderCategoryActivity;
    public static TwoWayView lstNewsCategoryActivity;
    public static TwoWayView lstBestSellersCategoryActivity;
    public static PagerIndicator indicatorCategoryActivity;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    public boolean Forbid;
    public int IdParentCategory;


    @Override
    protected void onResume() {
        G.currentActivity = this;
        ActionBar actionBar = getSupportActionBar();
       new SetActionBar(this, actionBar, null);
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        G.currentActivity = this;
        lstNewsCategoryActivity = (TwoWayView) findViewById(R.id.lstNewsCategoryActivity);
        lstBestSellersCategoryActivity = (TwoWayView) findViewById(R.id.lstBestSellersCategoryActivity);
        lnrSliderCategoryActivity = (ViewGroup) findViewById(R.id.lnrSliderCategoryActivity);
        sliderCategoryActivity = (SliderLayout) findViewById(R.id.sliderCategoryActivity);
        indicatorCategoryActivity = (PagerIndicator) findViewById(R.id.indicatorCategoryActivity);
        expListCategory = (ExpandExpandableListView ) findViewById(R.id.expListCategory);
        grdCategory = (ExpandableHeightGridView) findViewById(R.id.grdCategory);
        lnrLoginNotAccess = (LinearLayout) findViewById(R.id.lnrLoginNotAccess);


        // Without extras IdParentCategory stays 0 and Forbid stays false, so the normal loading
        // path runs for parent id 0.
        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            String title = extera.getString("Title");
            IdParentCategory = extera.getInt("IdParent");
            Forbid = extera.getBoolean("Forbid");
            setTitle(title);
        }


        // Must come after the findViewById calls, because the Ui constructor calls setExpanded on
        // the static grdCategory and would throw on null.
        Ui ui = new Ui(getWindow().getDecorView());
        // Forbidden: hides the title, slider and main content and shows only the empty-list text
        // holding MySettings.ForbidText.
        if (Forbid) {
            ui.txtTitleListCategory.setVisibility(View.GONE);
            lnrSliderCategoryActivity.setVisibility(View.GONE);
            ui.LnrMainCategoryActivity.setVisibility(View.GONE);
            ui.txtEmptyListCategory.setVisibility(View.VISIBLE);
            ui.txtEmptyListCategory.setText("" + MySettings.ForbidText);
            // An empty cookie is taken as not logged in, so the login link is shown only then.
            if (G.cookie.length() <= 0) {
                lnrLoginNotAccess.setVisibility(View.VISIBLE);
            }

        } else {
            lnrSliderCategoryActivity.setVisibility(View.VISIBLE);
            CustomProgress customProgress = new CustomProgress(G.currentActivity);
            // Shared lists are emptied before the fetchers are constructed so results from a
            // previously viewed category do not mix with this one.
            G.item_shortcut_category.clear();
            G.item_slider_category.clear();
            G.item_child_category.clear();
            G.item_shortcut_category.clear();
            G.item_dynamic_lists_category.clear();
            // All four fetchers get the same parent id; none is stored, so their work starts from
            // their constructors.
            GetShortCatsCategory getShortCatsCategory = new GetShortCatsCategory(IdParentCategory);
            GetSliderCategory getSliderCategory = new GetSliderCategory(IdParentCategory);
            GetDynamicListsCategory getDynamicListsCategory = new GetDynamicListsCategory(IdParentCategory);
            GetExpandableCategory getExpandableCategory = new GetExpandableCategory(IdParentCategory);

        }

        Display display = G.currentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // The slider gets a third of the screen height minus 48 pixels, e.g. 1920 gives 640 - 48 =
        // 592; it runs in both branches, even when the slider is hidden.
        int h = (height / 3) - 48;
        lnrSliderCategoryActivity.getLayoutParams().height = h;


        lnrLoginNotAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, LoginActivity.class);
                startActivity(intent);
                // Finishing here keeps the back button from returning to the forbidden category
                // after login.
                finish();
            }
        });


        //=======================Expand List =============================//

        expListCategory.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        expListCategory.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Listview on child click listener
        expListCategory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves the child click unconsumed, so the list's default
                // handling still runs.
                return false;
            }
        });

        expListCategory.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group position indexes G.item_category directly, so that list must be in the
                // same order as the groups shown.
                ItemCategory item = G.item_category.get(groupPosition);
                ProgressBar progressBarHeaderCategory = (ProgressBar) v.findViewById(R.id.progressBarHeaderCategory);
                ImageView imgDownHeaderCategory = (ImageView) v.findViewById(R.id.imgDownHeaderCategory);
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else if (!item.has_child) {
                    Intent intent = new Intent(G.context, ListProductActivity.class);
                    intent.putExtra("IdParentProduct", item.id);
                    intent.putExtra("IsList", false);
                    intent.putExtra("Title", item.name);
                    intent.putExtra("Forbid", item.forbid);
                    intent.putExtra("IsCategory", true);
                    intent.putExtra("HasFilter", item.has_filter);
                    G.currentActivity.startActivity(intent);
                } else {
                    // Spinner shown and arrow hidden while children load; this listener never
                    // expands the group itself, so the fetcher gets the position, the shared
                    // adapter from GetExpandableCategory, the list and the header view.
                    progressBarHeaderCategory.setVisibility(View.VISIBLE);
                    imgDownHeaderCategory.setVisibility(View.GONE);
                    GetExpandableChildCategory getChild = new GetExpandableChildCategory(item.id, groupPosition, GetExpandableCategory.listAdapterEx, parent, v);



                }

                // Always consuming the click stops ExpandableListView's own expand and collapse,
                // so groups change state only through the code above.
                return true;
            }
        });


    }

    /**
     * Holds the views found through parseUi on the decor view, among them the main content, the
     * empty and title texts and, for two lists, hour, minute and second texts, a remaining block
     * and a full-list button.
     */
    public static class Ui extends HelperUi {

        public LinearLayout lnrListNewsCategory;
        public LinearLayout lnrListBestSellersCategory;
        public ViewGroup LnrMainCategoryActivity;
        public TextView txtHoursRemainingItem1Category;
        public TextView txtHoursRemainingItem2Category;
        public TextView txtMinutesRemainingItem1Category;
        public TextView txtMinutesRemainingItem2Category;
        public TextView txtSecondsRemainingItem1Category;
        public TextView txtSecondsRemainingItem2Category;
        public TextView txtItem1ListsCategory;
        public TextView txtItem2ListsCategory;
        public TextView txtEmptyListCategory;
        public TextView txtTitleListCategory;
        public Button btnFullListItem1Category;
        public Button btnFullListItem2Category;
        public LinearLayout lnrRemainingItem1Category;
        public LinearLayout lnrRemainingItem2Category;

        public Ui(View v) {
            parseUi(v);
            grdCategory.setExpanded(true);
        }
    }
}
