/*
 * Fills a grid with the entries of G.item_shop_gallery, treating type 0 as an image and type 1 as
 * a video. Images load from link and videos from thumbnail, each with a progress bar, and the
 * picture's scale type follows PicType.getType(). A tap on an image opens ShopImageActivity at its
 * index among images only, while a tap on a video hands link to an app that can play mp4. Each
 * bind also calls CustomProgress.Stop(), and sizing works as in the group gallery, through
 * setItemHeight.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.ShopImageActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.service.ItemShopGallery;

import www.photonsec.ir.R;

public class AdapterGridViewListGallery extends BaseAdapter {

    /**
     * Stays 0 until setItemHeight runs, and images use MATCH_PARENT height in the meantime.
     */
    private int mItemHeight = 0;
    private int mNumColumns = 0;
    private LayoutInflater mInflater;
    private RelativeLayout.LayoutParams mImageViewLayoutParams;
    private DisplayImageOptions options;

    public AdapterGridViewListGallery() {
        super();
        mInflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Same options as the group gallery: memory and disk caching, the logo as a placeholder
        // while loading, for an empty link and on failure, and RGB_565 decoding.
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
        // The count is read from the shared list on each call, so edits to that list need
        // notifyDataSetChanged.
        return G.item_shop_gallery.size();
    }


    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    /**
     * Skips the redraw when the height is unchanged; otherwise it builds new params for every cell
     * and refreshes the grid.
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            // Inflates with no parent only when no view is offered, and recycled cells are rebound
            // below.
            view = mInflater.inflate(R.layout.item_list_shop_gallery, null);
        }
        final ImageView cover = (ImageView) view.findViewById(R.id.imgItemGroupGallery);
        final ProgressBar prgItemGroupGallery = (ProgressBar) view.findViewById(R.id.prgItemGroupGallery);

        // Re-applied on each bind so that cells recycled from before a height change pick up the
        // current height.
        cover.setLayoutParams(mImageViewLayoutParams);
        // Check the height matches our calculated column width
        if (cover.getLayoutParams().height != mItemHeight) {
            cover.setLayoutParams(mImageViewLayoutParams);
        }

        final ItemShopGallery item = G.item_shop_gallery.get(position);

        // Values 0, 1 and 2 pick FIT_XY, CENTER_CROP and CENTER_INSIDE, and any other value falls
        // back to FIT_XY.
        switch (PicType.getType()) {
            case 0:
                cover.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 1:
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 2:
                cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                cover.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }

        // Type 0 loads the full link and type 1 loads its thumbnail, while any other type starts
        // no load. Both branches show the progress bar on start and hide it on failure or
        // completion.
        switch (item.type) {
            case 0:
                ImageLoader.getInstance().displayImage(item.link, cover, options, new SimpleImageLoadingListener() {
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
                        // Percent of bytes loaded: 300 of 1200 gives 25.
                        prgItemGroupGallery.setProgress(Math.round(100.0f * current / total));
                    }
                });
                break;
            case 1:
                ImageLoader.getInstance().displayImage(item.thumbnail, cover, options, new SimpleImageLoadingListener() {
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
                        prgItemGroupGallery.setProgress(Math.round(100.0f * current / total));
                    }
                });
                break;
        }

        // Rebound on every bind so a recycled cell acts on the entry it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.type == 0) {
                    Intent intent = new Intent(G.context, ShopImageActivity.class);
                    int image = 0;
                    // Counts the type-0 entries before this one, giving its index in an
                    // images-only list: for types [0, 1, 0, 0] and position 3, image is 2.
                    for (int i = 0; i < position; i++) if (G.item_shop_gallery.get(i).type == 0) image++;
                    intent.putExtra("Position", image);
                    G.currentActivity.startActivity(intent);
                }else{
                    // The constructor already set the data Uri; setDataAndType sets it again
                    // together with the video/mp4 type, so the system resolves the link to an app
                    // that plays mp4 video.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                    intent.setDataAndType(Uri.parse(item.link), "video/mp4");
                    G.currentActivity.startActivity(intent);
                }
            }
        });

        // Runs on every bind, after the cell has been set up.
        CustomProgress.Stop();;


        return view;
    }


}
