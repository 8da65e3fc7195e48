/*
 * Fills a grid with the gallery groups held in G.item_group_shop_gallery, reading that list
 * directly on every call. Each cell loads the group's picture through Universal Image Loader,
 * shows a progress bar while it downloads, and displays the group name. Tapping a cell opens
 * ShopGalleryActivity with the group's Id and Title. The hosting grid sizes cells by calling
 * setItemHeight, which swaps the shared layout params and redraws; setNumColumns only stores its
 * value.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.ShopGalleryActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemGroupShopGallery;

import www.photonsec.ir.R;

public class AdapterGridViewGroupGallery extends BaseAdapter {

    /**
     * Stays 0 until setItemHeight is called, and until then images use MATCH_PARENT height.
     */
    private int mItemHeight = 0;
    private int mNumColumns = 0;
    private LayoutInflater mInflater;
    /**
     * One params object is shared by every cell image, and setItemHeight replaces it rather than
     * changing it.
     */
    private RelativeLayout.LayoutParams mImageViewLayoutParams;
    private DisplayImageOptions options;

    public AdapterGridViewGroupGallery() {
        super();
        mInflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Caches images in memory and on disk, shows the logo while loading, for an empty link and
        // on failure, and decodes to RGB_565, which takes two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public int getCount() {
        // The size comes from the shared list, so changes to that list need notifyDataSetChanged
        // before the grid reflects them.
        return G.item_group_shop_gallery.size();
    }


    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    /**
     * Returning on an unchanged height avoids a needless notifyDataSetChanged, so calling with 300
     * twice redraws only once.
     */
    public void setItemHeight(int height) {
        if (height == mItemHeight) {
            return;
        }
        mItemHeight = height;
        mImageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            // Inflating with a null parent means the layout's root params are not applied, and a
            // recycled view is reused as it is.
            view = mInflater.inflate(R.layout.item_group_gallery, null);
        }
        final ImageView cover = (ImageView) view.findViewById(R.id.imgItemGroupGallery);
        TextView title = (TextView) view.findViewById(R.id.txtItemGroupGallery);
        final ProgressBar prgItemGroupGallery = (ProgressBar) view.findViewById(R.id.prgItemGroupGallery);

        // Applied on every bind so that a cell recycled from before a height change takes the
        // current height.
        cover.setLayoutParams(mImageViewLayoutParams);
        // Check the height matches our calculated column width
        if (cover.getLayoutParams().height != mItemHeight) {
            cover.setLayoutParams(mImageViewLayoutParams);
        }

        final ItemGroupShopGallery groupShopGallery = G.item_group_shop_gallery.get(i);


        ImageLoader.getInstance().displayImage(groupShopGallery.pic_link, cover, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                prgItemGroupGallery.setProgress(0);
                prgItemGroupGallery.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                prgItemGroupGallery.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                prgItemGroupGallery.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Converts bytes into a percent: 512 of 2048 gives 25.
                prgItemGroupGallery.setProgress(Math.round(100.0f * current / total));
            }
        });


        title.setText(groupShopGallery.name);


        // Set on every bind so a recycled cell opens the group it now shows, not the one it first
        // showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shopGallery = new Intent(G.context, ShopGalleryActivity.class);
                shopGallery.putExtra("Id", groupShopGallery.id);
                shopGallery.putExtra("Title", groupShopGallery.name);
                G.currentActivity.startActivity(shopGallery);
            }
        });


        return view;
    }


}
