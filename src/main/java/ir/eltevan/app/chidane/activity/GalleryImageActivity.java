/*
 * Full-screen product image viewer with a paging view and a thumbnail strip kept in step.
 * Selecting a page moves the strip's selection, and tapping a thumbnail moves the pager. The Ui
 * inner class binds the close and share icons. Sharing looks up the current page's image in
 * G.item_gallery_product, finds it in the image loader's disk cache, copies it to a fixed file
 * under G.DIR_PIC and shares that copy.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import ir.eltevan.app.chidane.adapter.ImageAdapterGalleryGallery;
import ir.eltevan.app.chidane.adapter.ImageAdapterPagerGallery;
import ir.eltevan.app.chidane.custom.JazzyViewPager;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.HelperUi;
import ir.eltevan.app.chidane.service.ItemGalleryProduct;

import java.io.File;
import java.io.IOException;

import www.photonsec.ir.R;

public class GalleryImageActivity extends Activity {

    /**
     * Static, so these fields hold the views assigned by the most recent onCreate.
     */
    public static Gallery galleryGalleryImage;
    public static JazzyViewPager pagerGalleryImage;
    public static int mSelectedItem;

    public static LinearLayout lnrGalleryActivityGallery;
    boolean StateChange = false;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_image);
        G.currentActivity = this;
        // Built right after setContentView so that parseUi can find the icons in the inflated
        // layout.
        new Ui(getWindow().getDecorView());

        galleryGalleryImage = (Gallery) findViewById(R.id.galleryGalleryImage);
        pagerGalleryImage = (JazzyViewPager) findViewById(R.id.pagerGalleryImage);
        lnrGalleryActivityGallery = (LinearLayout) findViewById(R.id.lnrGalleryActivityGallery);
        // Tablet transition between pages, with a 150-pixel gap between neighbouring pages.
        pagerGalleryImage.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        pagerGalleryImage.setPageMargin(150);

        galleryGalleryImage.setAdapter(new ImageAdapterGalleryGallery(G.context));
        // The pager adapter also receives the pager itself.
        pagerGalleryImage.setAdapter(new ImageAdapterPagerGallery(G.context,pagerGalleryImage));
        pagerGalleryImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the thumbnail strip on the page now shown.
                galleryGalleryImage.setSelection(position);
                new ImageAdapterGalleryGallery(G.context).notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
        galleryGalleryImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setCurrentItem fires onPageSelected when the page changes, and that handler sets
                // the strip to this same position.
                pagerGalleryImage.setCurrentItem(position);
                new ImageAdapterGalleryGallery(G.context).notifyDataSetChanged();
            }
        });
    }

    public class Ui extends HelperUi {
        public ImageView imgCloseGalleryImage;
        public ImageView imgShareImageGallery;

        public Ui(View view) {
            // The listeners below dereference both icons, so parseUi must have assigned them from
            // view.
            parseUi(view);

            imgCloseGalleryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            imgShareImageGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = pagerGalleryImage.getCurrentItem();
                    // The pager position indexes G.item_gallery_product, so the pages must follow
                    // that list's order.
                    ItemGalleryProduct gallery = G.item_gallery_product.get(position);
                    File cachedFile = DiskCacheUtils.findInCache(gallery.pic_link, ImageLoader.getInstance().getDiskCache());
                    // Nothing to share until the image is in the disk cache
                    if (cachedFile == null) {
                        return;
                    }
                    String path = cachedFile.getAbsolutePath();
                    String jpgPath = path.substring(0,path.length()-2) + ".jpg";
                    try {
                        // The cached file is copied to image.jpg under G.DIR_PIC and that copy is
                        // shared. A failed copy is only printed, and nothing is shared.
                        G.copy(new File(path), new File(G.DIR_PIC + "image.jpg"));
                        G.shareImage(G.DIR_PIC + "/image.jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
