/*
 * Shows one tab per category from the launching Intent's "allCategories_main_hasChild" list. Each
 * tab is a TabCategoryFragment that receives that category's name and id. getValueFromBundle must
 * run before initTabs, because it fills the static lists that initTabs reads.
 */
package ir.eltevan.app.chidane.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import ir.eltevan.app.chidane.activity.MallMainActivity.ViewPagerAdapter;
import ir.eltevan.app.chidane.fragment.TabCategoryFragment;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.util.ArrayList;
import java.util.Collections;

import www.photonsec.ir.R;

public class AllCategoryActivity2 extends AppCompatActivity {

    private String name;
    public static ArrayList<ItemAllCategories> allCategories;
    public static ArrayList<ItemAllCategories> allCategories_main_hasChild;

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar mActionBar = getSupportActionBar();
        new SetActionBar(this, mActionBar, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getValueFromBundle();

        setContentView(R.layout.activity_all_category2);
        // G.currentActivity is set only here, not in onResume, so it is not restored when this
        // screen comes back to the front.
        G.currentActivity = this;

        initTabs();

    }

    private void getValueFromBundle() {
        // The launching Intent must carry extras: with none, getExtras returns null and the next
        // line throws.
        Bundle extras = getIntent().getExtras();
        name = extras.getString("name");
        allCategories = extras.getParcelableArrayList("allCategories");
        allCategories_main_hasChild = extras.getParcelableArrayList("allCategories_main_hasChild");
    }

    private void initTabs() {

        // Reverses the received list in place, so the static field keeps the reversed order. For
        // example, [A, B, C] becomes [C, B, A], and page 0 is C.
        Collections.reverse(allCategories_main_hasChild);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager is mirrored by a 180-degree rotation around the Y axis, which flips how the
        // pages are drawn horizontally.
        viewPager.setRotationY(180);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
         for (ItemAllCategories itemAllCategories : allCategories_main_hasChild) {
            TabCategoryFragment tabCategoryFragment = new TabCategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", itemAllCategories.name);
            bundle.putInt("id", itemAllCategories.id);
            // Each fragment receives the category's name and id as arguments, and the tab title is
            // that same name.
            tabCategoryFragment.setArguments(bundle);

            adapter.addFragment(tabCategoryFragment, itemAllCategories.name);
        }
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }
}
