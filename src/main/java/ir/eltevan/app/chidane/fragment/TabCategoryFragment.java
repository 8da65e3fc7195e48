/*
 * A single category tab. It reads a parent id from its arguments and picks every entry of the
 * static AllCategoryActivity2.allCategories whose parent_id equals that id. The picked categories
 * are shown in a three-column grid. allCategories must be filled, and "id" set in the arguments,
 * before onCreateView runs.
 */
package ir.eltevan.app.chidane.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.eltevan.app.chidane.activity.AllCategoryActivity2;
import ir.eltevan.app.chidane.adapter.CategorySpecifiedAdapter;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.util.ArrayList;

import www.photonsec.ir.R;

/**
 * One tab of AllCategoryActivity2: the children of the category in the "id" argument.
 */
public class TabCategoryFragment extends Fragment {

    public TabCategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_category, container, false);
        // The pager is mirrored for right-to-left paging; mirror the page back.
        view.setRotationY(180);

        // getInt returns 0 when "id" is absent, which would select the categories whose parent_id
        // is 0.
        int id = getArguments().getInt("id");
        ArrayList<ItemAllCategories> children = new ArrayList<>();
        // A linear scan keeps the children in allCategories' order.
        for (ItemAllCategories category : AllCategoryActivity2.allCategories) {
            if (category.parent_id == id) {
                children.add(category);
            }
        }
        RecyclerView recyclerTabCategory = (RecyclerView) view.findViewById(R.id.recyclerTabCategory);
        // Three items per grid row.
        recyclerTabCategory.setLayoutManager(new GridLayoutManager(G.context, 3));
        recyclerTabCategory.setAdapter(new CategorySpecifiedAdapter(children));
        return view;
    }
}
