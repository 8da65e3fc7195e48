/*
 * Shows every category returned by AllCategoryService, unfiltered, as a horizontal list.
 * onViewCreated first binds and configures the RecyclerView, then starts the request, and the
 * success callback wraps the received list in a MainCategoryCircleAdapter and attaches it.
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

import ir.eltevan.app.chidane.adapter.MainCategoryCircleAdapter;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.AllCategoryService;
import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class MainCategoryCircleFragment extends Fragment {



    private RecyclerView recyclerView;
    private ArrayList<ItemAllCategories> allCategories;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_category_circle, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The recycler must be set up before the request starts, because the callback writes
        // straight to recyclerView and would hit a null field otherwise.
        initRecycler(view);
        getAllCategory();
    }

    private void initRecycler(View view) {
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // Items scroll sideways, and false keeps the normal start-to-end order rather than
        // reversing it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void getAllCategory() {
        AllCategoryService allCategoryService = new AllCategoryService(new ApiHandler<ArrayList<ItemAllCategories>>() {
            @Override
            public void handle(ArrayList<ItemAllCategories> object) {

                // The whole list is kept and shown as received; unlike the main-category screen,
                // no parent filtering happens here.
                allCategories = object;
                MainCategoryCircleAdapter mainCategoryCircleAdapter = new MainCategoryCircleAdapter(allCategories);
                recyclerView.setAdapter(mainCategoryCircleAdapter);

            }

            @Override
            public void handleError(int errorCode) {

            }

        });
        allCategoryService.getAllCategory();
    }
}
