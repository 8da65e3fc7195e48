/*
 * Binds top-level categories to rows showing the category name. A click on a category that has
 * children opens AllCategoryActivity2 with the name and MainCategoryFragment's static category
 * lists. Any other category opens ListProductActivity with its id, title and filter flags, both
 * started from G.currentActivity.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.eltevan.app.chidane.activity.AllCategoryActivity2;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.fragment.MainCategoryFragment;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.util.ArrayList;

import www.photonsec.ir.R;

//Main Category
public class AllCategoryMainAdapter extends RecyclerView.Adapter<AllCategoryMainAdapter.MyViewHolder> {


    /**
     * Kept by reference, so the caller's list is what getItemCount and onBindViewHolder read.
     */
    private final ArrayList<ItemAllCategories> shopCategories_main;

    public AllCategoryMainAdapter(ArrayList<ItemAllCategories> shopCategories_main) {
        this.shopCategories_main = shopCategories_main;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ sizes in the XML are ignored and the
        // RecyclerView supplies default layout params.
        View itemView = LayoutInflater.from(G.context).inflate(R.layout.item_category_horizontal, null, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final ItemAllCategories itemCategory = shopCategories_main.get(position);

        holder.txt_title.setText(itemCategory.name);

        // The name is stored in the tag so the click handler reads it back from the clicked view.
        holder.itemView.setTag(itemCategory.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemCategory.has_child) {
                    String name = (String) v.getTag();

                    Intent intent_allCategory = new Intent(G.currentActivity, AllCategoryActivity2.class);

                    // The static lists of MainCategoryFragment are passed as they stand, so they
                    // must be loaded before this click.
                    intent_allCategory.putExtra("name", name).
                            putExtra("allCategories", MainCategoryFragment.allCategories).
                            putExtra("allCategories_main_hasChild", MainCategoryFragment.allCategories_main_hasChild);
                    G.currentActivity.startActivity(intent_allCategory);

                } else {
                    Intent intent = new Intent(G.context, ListProductActivity.class);
                    // These extras match those CategorySpecifiedAdapter sends for a category
                    // without children.
                    intent.putExtra("IdParentProduct", itemCategory.id);
                    intent.putExtra("IsList", false);
                    intent.putExtra("Title", itemCategory.name);
                    intent.putExtra("Forbid", itemCategory.forbid);
                    intent.putExtra("HasFilter", itemCategory.has_filter);
                    intent.putExtra("IsCategory", true);
                    G.currentActivity.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return shopCategories_main.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextView txt_title;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
        }
    }
}
