/*
 * Makes one full-size ImageView per page from the link that link() returns, loads it through
 * ImageLoader with G.options, and registers it with the JazzyViewPager under its position. By
 * default the count and links come from G.item_gallery_product. Subclasses override getCount and
 * link together to page another list.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.eltevan.app.chidane.custom.JazzyViewPager;
import ir.eltevan.app.chidane.library.G;

/**
 * Full-size pages over G.item_gallery_product.
 */
public class ImageAdapterPagerGallery extends PagerAdapter {

    private Context context;
    private JazzyViewPager pager;

    public ImageAdapterPagerGallery(Context context, JazzyViewPager pager) {
        this.context = context;
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return G.item_gallery_product.size();
    }

    /**
     * Must index the same list getCount counts, so every position stays in range.
     */
    protected String link(int position) {
        return G.item_gallery_product.get(position).pic_link;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are never reused: each instantiation builds a new view, and destroyItem removes it
        // from the container.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(link(position), imageView, G.options);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Records this page in the pager's position map, replacing any earlier page at that
        // position.
        pager.setObjectForPosition(imageView, position);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so identity decides the match.
        return view == object;
    }
}
