/*
 * Binds subcategories to cards with a name and an image loaded through Universal Image Loader. The
 * display options are built once in the constructor and reused for every row. A click opens
 * CategoryActivity for a category with children, or ListProductActivity for one without.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class CategorySpecifiedAdapter extends RecyclerView.Adapter<CategorySpecifiedAdapter.MyViewHolder> {


    /**
     * Held by reference; the adapter reads the caller's list directly.
     */
    private final ArrayList<ItemAllCategories> category_specified;
    private DisplayImageOptions options;
    /**
     * This listener is AdapterListAllCategories' nested class, not the one declared below, so the
     * fade-in record it keeps belongs to that class.
     */
    private ImageLoadingListener animateFirstListener = new AdapterListAllCategories.AnimateFirstDisplayListener();

    public CategorySpecifiedAdapter(ArrayList<ItemAllCategories> category_specified) {
        this.category_specified = category_specified;

        // Images are cached in memory and on disk and rotated by EXIF data; the logo stands in
        // while loading, for an empty URI and on failure, and loaded bitmaps get 5-pixel rounded
        // corners.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)

                .displayer(new RoundedBitmapDisplayer(5)).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(G.context).inflate(R.layout.item_all_categories, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final ItemAllCategories itemCategory = category_specified.get(position);

        holder.txt_TitleCategory.setText(itemCategory.name);
        // The loader fills the ImageView asynchronously, and the listener fades the image in on
        // its first completed load.
        ImageLoader.getInstance().displayImage(itemCategory.pic_link, holder.img_ImageCategory, options, animateFirstListener);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A category with children opens CategoryActivity with its id as IdParent and its
                // forbid and filter flags.
                if (itemCategory.has_child) {
                    Intent intent = new Intent(G.context, CategoryActivity.class);
                    intent.putExtra("Title", itemCategory.name);
                    intent.putExtra("IdParent", itemCategory.id);
                    intent.putExtra("Forbid", itemCategory.forbid);
                    intent.putExtra("HasFilter", itemCategory.has_filter);

                    G.currentActivity.startActivity(intent);

                } else {
                    // A category without children goes straight to ListProductActivity with its id
                    // as IdParentProduct, plus IsList false and IsCategory true.
                    Intent intent = new Intent(G.context, ListProductActivity.class);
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
        return category_specified.size();
    }

    /**
     * Fades an image in over 500 ms the first time its URI loads; the static synchronized list of
     * seen URIs is shared by every instance of this class and only grows.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextView txt_TitleCategory;
        ImageView img_ImageCategory;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            txt_TitleCategory = (TextView) itemView.findViewById(R.id.txtTitleItemAllCategories);
            img_ImageCategory = (ImageView) itemView.findViewById(R.id.imgItemAllCategories);

            // The bold serif face is set once per holder, not on each bind.
            txt_TitleCategory.setTypeface(Typeface.SERIF, Typeface.BOLD);
        }
    }


}
