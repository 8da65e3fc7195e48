/*
 * Feeds a pinned-section list from the category entries in G.item_all_category, binding each entry
 * to a recycled row. Each row's look and tap target depend on whether the entry is top-level
 * (parent_id 0) and on the static flag AllCategoriesActivity.isAllParent. The adapter reads the
 * global list directly on every call and keeps no copy, so count, rows and view types follow
 * whatever that list holds at layout time. Rows of view type 0 are reported as pinned section
 * headers. Images load through the ImageLoader singleton with rounded-corner options, and a nested
 * listener fades each image in the first time its URI loads.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.AllCategoriesActivity;
import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.custom.PinnedSectionListView;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterListAllCategories extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * One listener instance serves every row, and its record of shown URIs is static, so all
     * adapters of this class share it.
     */
    private ImageLoadingListener animateFirstListener = new AdapterListAllCategories.AnimateFirstDisplayListener();
    private LayoutInflater inflater = LayoutInflater.from(G.context);
    private DisplayImageOptions options;
    public int TypePin;

    public AdapterListAllCategories() {


        // Images are cached in memory and on disk and honour EXIF orientation. The logo shows
        // while loading, for an empty URI and on failure, and images are drawn with a corner
        // radius of 5 pixels.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
    }

    @Override
    public int getCount() {

        // The size is read from the global list on each call, so changes to G.item_all_category
        // take effect on the next layout pass.
        return G.item_all_category.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the category; callers wanting data must index
        // G.item_all_category.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Child views are looked up only when a row is inflated, then reused through the row's tag
        // when the ListView recycles it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_all_categories, parent, false);
            holder = new ViewHolder();
            holder.txtTitleItemAllCategories = (TextView) convertView.findViewById(R.id.txtTitleItemAllCategories);
            holder.imgItemAllCategories = (ImageView) convertView.findViewById(R.id.imgItemAllCategories);
            holder.lnrMainItemAllCategories = (LinearLayout) convertView.findViewById(R.id.lnrMainItemAllCategories);
            holder.lnrDividersAllCategory = (LinearLayout) convertView.findViewById(R.id.lnrDividersAllCategory);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ItemAllCategories itemCategory = G.item_all_category.get(position);

        // Top-level entries are styled as headers: activity background, no divider, no image and a
        // bold dark caption. Both branches set every one of these properties, so a recycled row
        // does not keep the other kind's look.
        if (itemCategory.parent_id == 0) {
            holder.lnrMainItemAllCategories.setBackgroundColor(G.context.getResources().getColor(R.color.background_activity));
            holder.lnrDividersAllCategory.setVisibility(View.GONE);
            holder.txtTitleItemAllCategories.setTextColor(G.context.getResources().getColor(R.color.caption_color_dark));
            holder.imgItemAllCategories.setVisibility(View.GONE);
            holder.txtTitleItemAllCategories.setTypeface(Typeface.SERIF, Typeface.BOLD);
            holder.lnrMainItemAllCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A header navigates only when it has no children; tapping a header with
                    // children does nothing. A childless header opens the product list for its id,
                    // passing title, forbid and filter flags.
                    if (!itemCategory.has_child) {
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
        } else {
            holder.imgItemAllCategories.setVisibility(View.VISIBLE);
            holder.lnrDividersAllCategory.setVisibility(View.VISIBLE);
            holder.lnrMainItemAllCategories.setBackgroundColor(G.context.getResources().getColor(R.color.white));
            holder.txtTitleItemAllCategories.setTextColor(G.context.getResources().getColor(R.color.title_color_dark));
            holder.txtTitleItemAllCategories.setTypeface(Typeface.SERIF, Typeface.NORMAL);
            holder.lnrMainItemAllCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A child that has children of its own opens a further category screen keyed
                    // by IdParent. Otherwise it opens the product list exactly as a childless
                    // header does.
                    if (itemCategory.has_child) {
                        Intent intent = new Intent(G.context, CategoryActivity.class);
                        intent.putExtra("Title", itemCategory.name);
                        intent.putExtra("IdParent", itemCategory.id);
                        intent.putExtra("Forbid", itemCategory.forbid);
                        intent.putExtra("HasFilter", itemCategory.has_filter);
                        G.currentActivity.startActivity(intent);
                    } else {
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

        // When the screen lists only top-level entries, every row gets the plain child style and a
        // click listener that replaces the one set above. Divider visibility stays as the earlier
        // branch left it, so a top-level row keeps its divider hidden. The category intent here
        // carries only title and id, and the product-list intent has no HasFilter extra.
        if (AllCategoriesActivity.isAllParent) {
            holder.imgItemAllCategories.setVisibility(View.VISIBLE);
            holder.lnrMainItemAllCategories.setBackgroundColor(G.context.getResources().getColor(R.color.white));
            holder.txtTitleItemAllCategories.setTextColor(G.context.getResources().getColor(R.color.title_color_dark));
            holder.txtTitleItemAllCategories.setTypeface(Typeface.SERIF, Typeface.NORMAL);
            holder.lnrMainItemAllCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemCategory.has_child) {
                        Intent intent = new Intent(G.context, CategoryActivity.class);
                        intent.putExtra("Title", itemCategory.name);
                        intent.putExtra("IdParent", itemCategory.id);
                        G.currentActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(G.context, ListProductActivity.class);
                        intent.putExtra("IdParentProduct", itemCategory.id);
                        intent.putExtra("IsList", false);
                        intent.putExtra("Title", itemCategory.name);
                        intent.putExtra("Forbid", itemCategory.forbid);
                        intent.putExtra("IsCategory", true);
                        G.currentActivity.startActivity(intent);
                    }
                }
            });
        }

        // Concatenating with an empty string shows a null name as the text "null" instead of
        // throwing.
        holder.txtTitleItemAllCategories.setText("" + itemCategory.name);

        Log.d("CAT_List", "getView: " + itemCategory.pic_link);

        // A link equal to Urls.IMAGE followed by the literal text "null" is treated as having no
        // picture. pic_link itself must not be null, or equals throws.
        if (!itemCategory.pic_link.equals(Urls.IMAGE + "null")) {
            Log.d("sd", "getView: pic is not null" + itemCategory.pic_link);
            ImageLoader.getInstance().displayImage(itemCategory.pic_link, holder.imgItemAllCategories, options, animateFirstListener);
        } else {
            Log.d("sd", "getView: pic is null");
            // Rows without a picture load a drawable URI through the same loader, so they share
            // the caching, rounding and fade-in path.
            ImageLoader.getInstance().displayImage("drawable://2130837775", holder.imgItemAllCategories, options, animateFirstListener);
        }
        return convertView;

    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only type 0 rows stick to the top as section headers; every other type scrolls normally.
        return viewType == 0;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, every ItemAllCategories.type must be 0 or 1, because ListView
        // requires getItemViewType to return a value below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ItemAllCategories itemCategory = G.item_all_category.get(position);
        return itemCategory.type;
    }


    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading. Later loads of
     * the same URI, such as cache hits on recycled rows, appear at once. The static URI list lasts
     * for the process.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is not recorded, so a later successful load of that URI still
            // animates.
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


    class ViewHolder {
        TextView txtTitleItemAllCategories;
        ImageView imgItemAllCategories;
        LinearLayout lnrMainItemAllCategories;
        LinearLayout lnrDividersAllCategory;
    }
}
