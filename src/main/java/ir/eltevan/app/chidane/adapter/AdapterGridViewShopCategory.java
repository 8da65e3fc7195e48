/*
 * Fills a grid with mall categories from the list passed in. Each cell is painted with the
 * category's color1, shows its name and loads its first picture, and a holder in the view tag
 * caches the child views. A tap on a category with children opens MallListCategoryActivity for it.
 * A tap on one without children opens MallListShopActivity with its name, id, both colors and
 * IsList set to false.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ir.eltevan.app.chidane.activity.MallListCategoryActivity;
import ir.eltevan.app.chidane.activity.MallListShopActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemShopCategory;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class AdapterGridViewShopCategory extends BaseAdapter {

    ArrayList<ItemShopCategory> arrayList = new ArrayList<ItemShopCategory>();
    /**
     * G.context is read when the adapter is built.
     */
    private LayoutInflater inflater = LayoutInflater.from(G.context);
    private DisplayImageOptions options;

    public AdapterGridViewShopCategory(ArrayList<ItemShopCategory> arrayList) {
        this.arrayList = arrayList;
        // Same caching and logo placeholders as the gallery adapters, and RoundedBitmapDisplayer
        // with a radius of 0 draws square corners.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null, so callers must take items from arrayList by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The holder is built only for a new view; recycled views supply theirs from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_mall_listcategory, viewGroup, false);
            holder = new ViewHolder();
            holder.imgListCategoryMall = (ImageView) view.findViewById(R.id.imgListCategoryMall);
            holder.txtTitleCategoryMall = (TextView) view.findViewById(R.id.txtTitleCategoryMall);
            holder.lnrMainCategoryMall = (LinearLayout) view.findViewById(R.id.lnrMainCategoryMall);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ItemShopCategory item = arrayList.get(position);
        // color1 is stored without the leading #, so "3F51B5" becomes "#3F51B5", and
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        view.setBackgroundColor(Color.parseColor("#" + item.color1));
        holder.txtTitleCategoryMall.setText(item.name);


        // Rebound on every bind so a recycled cell opens the category it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // has_child decides between drilling into subcategories and listing the category's
                // shops.
                if (item.has_child) {
                    CustomProgress progress = new CustomProgress();
                    Intent mallListCategory = new Intent(G.context, MallListCategoryActivity.class);
                    mallListCategory.putExtra("IdCategory", item.id);
                    mallListCategory.putExtra("TitleCategory", item.name);
                    G.currentActivity.startActivity(mallListCategory);
                } else {
                    Intent mallListShop = new Intent(G.context, MallListShopActivity.class);
                    // String concatenation makes the extra a String even when name is null, in
                    // which case it becomes the text "null".
                    mallListShop.putExtra("NameCategory", "" + item.name);
                    mallListShop.putExtra("IdCategory", item.id);
                    mallListShop.putExtra("IsList", false);
                    mallListShop.putExtra("Color1", item.color1);
                    mallListShop.putExtra("Color2", item.color2);
                    G.currentActivity.startActivity(mallListShop);
                }
            }
        });


        // Uses the first picture link, and an empty link or a failed load shows the logo set in
        // the options.
        ImageLoader.getInstance().displayImage(item.pic_link1, holder.imgListCategoryMall, options);


        return view;
    }

    class ViewHolder {
        ImageView imgListCategoryMall;
        LinearLayout lnrMainCategoryMall;
        TextView txtTitleCategoryMall;
    }
}
