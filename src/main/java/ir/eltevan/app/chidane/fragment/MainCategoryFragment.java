/*
 * Loads all categories, keeps only the top-level ones (parent_id 0) for a horizontal list, and
 * separately records which of those have at least one child. The three lists are static, replaced
 * with empty lists each time the view is created and refilled by the service callback, so any
 * reader gets the result of the latest load. The callback filters first, then checks each
 * top-level entry for children against the full list, then sorts both derived lists with
 * Helper.sortCategroy before building the adapter from the top-level list.
 */
package ir.eltevan.app.chidane.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.eltevan.app.chidane.adapter.AllCategoryMainAdapter;
import ir.eltevan.app.chidane.help.Helper;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.AllCategoryService;
import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.util.ArrayList;

import org.json.JSONArray;

import www.photonsec.ir.R;

public class MainCategoryFragment extends Fragment {

    /**
     * Full, unfiltered list as delivered by the service.
     */
    public static ArrayList<ItemAllCategories> allCategories;
    public static ArrayList<ItemAllCategories> allCategories_main;
    public static ArrayList<ItemAllCategories> allCategories_main_hasChild;

    public static String UrlSdCart = "AllCategory.dll";
    private RecyclerView recyclerView;
    private JSONArray responseJsonCategory;


    public MainCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fresh lists are created before the request so the callback appends to empty lists
        // instead of to results left by an earlier view.
        allCategories = new ArrayList<>();
        allCategories_main = new ArrayList<>();
        allCategories_main_hasChild = new ArrayList<>();
        initRecyclerView(view);
        getAllCategory();
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void getAllCategory() {
        AllCategoryService allCategoryService = new AllCategoryService(new ApiHandler<ArrayList<ItemAllCategories>>() {
            @Override
            public void handle(ArrayList<ItemAllCategories> object) {

                allCategories = object;
                for (ItemAllCategories allCategory : allCategories) {
                    if (allCategory.parent_id == 0) {
                        allCategories_main.add(allCategory);
                    }
                }
                // For each top-level category the whole list is scanned for an entry naming it as
                // parent. Example: ids 1 and 2 with parent 0 and id 3 with parent 1 give main [1,
                // 2] and hasChild [1].
                for (ItemAllCategories allCategory : allCategories_main) {
                    boolean haschild = false;
                    for (ItemAllCategories allCategory1 : allCategories) {
                        if (allCategory1.parent_id == allCategory.id) {
                            haschild = true;
                        }
                    }
                    if (haschild) {
                        allCategories_main_hasChild.add(allCategory);
                    }
                }

                // The sorted results replace each field; the child check already ran on the
                // unsorted list, and its outcome does not depend on order.
                allCategories_main = Helper.sortCategroy(allCategories_main);
                allCategories_main_hasChild = Helper.sortCategroy(allCategories_main_hasChild);

                AllCategoryMainAdapter allCategoryMainAdapter = new AllCategoryMainAdapter(allCategories_main);
                recyclerView.setAdapter(allCategoryMainAdapter);
            }

            @Override
            public void handleError(int statusCode) {

            }
        });
        allCategoryService.getAllCategory();
    }
}
