/*
 * Feeds a RecyclerView with category circles. Each item shows the category's image, loaded through
 * the shared ImageLoader, and its name. The category list is kept by reference and only read,
 * never changed here.
 */
package ir.eltevan.app.chidane.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class MainCategoryCircleAdapter extends RecyclerView.Adapter<MainCategoryCircleAdapter.MyViewHolder> {

    private final ArrayList<ItemAllCategories> allCategories;

    public MainCategoryCircleAdapter(ArrayList<ItemAllCategories> allCategories) {
        this.allCategories = allCategories;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not apply the XML root's layout_
        // attributes; the RecyclerView's layout manager supplies layout parameters when attaching
        // the view.
        View view = LayoutInflater.from(G.context).inflate(R.layout.item_category_circle, null, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ItemAllCategories itemAllCategories = allCategories.get(position);

        String imageUrl = itemAllCategories.pic_link;

        // Called without display options or a listener, so the image loader's configured defaults
        // govern caching and placeholders.
        ImageLoader.getInstance().displayImage(imageUrl, holder.circle_image);

        holder.txt_Title.setText(itemAllCategories.name);

    }


    @Override
    public int getItemCount() {
        return allCategories.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView circle_image;
        TextView txt_Title;
        /**
         * This field shadows the base class's itemView field; both point to the same view passed
         * to the constructor.
         */
        View itemView;

        public MyViewHolder(View itemView) {

            super(itemView);

            this.itemView = itemView;

            circle_image = (CircleImageView) itemView.findViewById(R.id.circle_image);
            txt_Title = (TextView) itemView.findViewById(R.id.txt_Title_MainCategoryCircleFragment);

        }
    }
}
