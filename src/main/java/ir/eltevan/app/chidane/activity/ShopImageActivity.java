/*
 * Shows the shop images in a full-screen pager, opened at the page given by the Position extra.
 * The close button finishes the activity. The share button finds the current page's image in the
 * image loader's disk cache, copies it to image.jpg under G.DIR_PIC and passes that path to
 * G.shareImage. The pager is kept in a public static field.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import ir.eltevan.app.chidane.adapter.ImageAdapterShopImageGallery;
import ir.eltevan.app.chidane.custom.JazzyViewPager;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemShopImage;

import java.io.File;
import java.io.IOException;

import www.photonsec.ir.R;

public class ShopImageActivity extends Activity {

    public static JazzyViewPager pagerGalleryShopImage;
    /**
     * This is the starting page. It stays 0 when there are no extras, and getInt also returns 0
     * when Position is absent.
     */
    private int position = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_image);

        ImageView imgShareImageGalleryShop = (ImageView) findViewById(R.id.imgShareImageGalleryShop);
        ImageView imgCloseGalleryImageShop = (ImageView) findViewById(R.id.imgCloseGalleryImageShop);

        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            position = extera.getInt("Position");
        }


        pagerGalleryShopImage = (JazzyViewPager) findViewById(R.id.pagerGalleryShopImage);
        pagerGalleryShopImage.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        pagerGalleryShopImage.setPageMargin(100);
        pagerGalleryShopImage.setAdapter(new ImageAdapterShopImageGallery(G.context,pagerGalleryShopImage));
        // The page is set after the adapter so that the requested page exists when the pager jumps
        // to it.
        pagerGalleryShopImage.setCurrentItem(position);

        imgCloseGalleryImageShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        imgShareImageGalleryShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = pagerGalleryShopImage.getCurrentItem();
                // The pager index is used directly as an index into G.item_shop_image, so the two
                // must keep the same order and length or get throws.
                ItemShopImage galleryProduct = G.item_shop_image.get(position);

                File cachedFile = DiskCacheUtils.findInCache(galleryProduct.link, ImageLoader.getInstance().getDiskCache());
                // An image that is not yet in the disk cache cannot be shared, so the tap does
                // nothing.
                if (cachedFile == null) {
                    return;
                }
                String path = cachedFile.getAbsolutePath();
                String path2= path.substring(0,path.length()-2);
                String s=path2+".jpg";

                try {
                    G.copy(new File(path), new File(G.DIR_PIC+"image.jpg"));
                    G.shareImage(G.DIR_PIC+"/image.jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
