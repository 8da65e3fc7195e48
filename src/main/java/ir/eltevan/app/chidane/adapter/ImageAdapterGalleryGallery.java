/*
 * Feeds a Gallery with square thumbnails of G.item_gallery_product. The list is read on every
 * call, so the count and images follow that shared list. Each ImageView is built once at the
 * photo_size_child dimension with centre crop and then reused. ImageLoader loads the item's
 * pic_link into it using the shared G.options.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.eltevan.app.chidane.library.G;

import www.photonsec.ir.R;

/**
 * Thumbnail strip under the gallery pager, over G.item_gallery_product.
 */
public class ImageAdapterGalleryGallery extends BaseAdapter {

    private Context context;

    public ImageAdapterGalleryGallery(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return G.item_gallery_product.size();
    }

    @Override
    public Object getItem(int position) {
        return G.item_gallery_product.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // The dimension resource gives a pixel size used for both width and height.
            int size = context.getResources().getDimensionPixelSize(R.dimen.photo_size_child);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Runs on every bind, new or reused, so the view always gets the link for this position.
        ImageLoader.getInstance().displayImage(G.item_gallery_product.get(position).pic_link, imageView, G.options);
        return imageView;
    }
}
