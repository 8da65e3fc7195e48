/*
 * Reuses the full-size pager pages but reads G.item_shop_image, taking each entry's link field,
 * for both the page count and the loaded images.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;

import ir.eltevan.app.chidane.custom.JazzyViewPager;
import ir.eltevan.app.chidane.library.G;

/**
 * Full-size pages over G.item_shop_image (shop gallery images).
 */
public class ImageAdapterShopImageGallery extends ImageAdapterPagerGallery {

    public ImageAdapterShopImageGallery(Context context, JazzyViewPager pager) {
        super(context, pager);
    }

    @Override
    public int getCount() {
        return G.item_shop_image.size();
    }

    /**
     * Indexes the same list as getCount, so positions stay in range.
     */
    @Override
    protected String link(int position) {
        return G.item_shop_image.get(position).link;
    }
}
