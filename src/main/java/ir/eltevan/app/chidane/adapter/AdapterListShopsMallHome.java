/*
 * Shows a caller-supplied list of shops with a caller-chosen row layout. Each row gives the shop
 * name, the manager's full name and a rounded picture that falls back to ic_logo. The adapter
 * keeps the passed list by reference and reads its size and entries at bind time. A tap switches
 * global state to that shop: the id goes to Urls.SHOP_ID, then G.initBadge runs and a new G is
 * constructed. The per-shop directories under DIR_SDCARD are then rebuilt from that id and
 * created, and SplashScreenActivity is started from G.currentActivity.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemListShops;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterListShopsMallHome extends BaseAdapter {



    /**
     * The empty initial list is replaced in the constructor by the argument, so passing null makes
     * getCount throw.
     */
    ArrayList<ItemListShops> listShops = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Layout id inflated for each new row. It must contain txtShopName, txtNameManagerShop and
     * imgShop, since getView writes to all three without null checks.
     */
    int resource;
    private DisplayImageOptions options;

    public AdapterListShopsMallHome(ArrayList<ItemListShops> arrList, int idLayout) {
        this.listShops = arrList;
        this.inflater = LayoutInflater.from(G.context);
        this.resource = idLayout;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(5)).build();

        CustomProgress.Stop();
    }

    @Override
    public int getCount() {
        return listShops.size();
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            // Rows inflate the layout given to the constructor, so one adapter class serves
            // different row designs as long as the view ids match.
            view = inflater.inflate(this.resource, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.txtShopName = (TextView) view.findViewById(R.id.txtShopName);
            viewHolder.txtNameManagerShop = (TextView) view.findViewById(R.id.txtNameManagerShop);
            viewHolder.imgShop = (ImageView) view.findViewById(R.id.imgShop);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Reads from the list passed in, not from G.item_list_shop.
        final ItemListShops item = listShops.get(i);
        viewHolder.txtShopName.setText("" + item.shop_name);
        // A null first or last name prints as "null"; otherwise the two names are joined with a
        // single space.
        viewHolder.txtNameManagerShop.setText(item.manager_name + " " + item.manager_last_name);
        ImageLoader.getInstance().displayImage(item.pic_link, viewHolder.imgShop, options);

        // A new listener on each bind captures the shop currently at this position, so recycled
        // rows never open a stale shop.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //set enter to shop in global properties
                Urls.SHOP_ID = item.shop_id + "";

                G.initBadge();

                new G();


                // The path is built from the shop id just stored, so id 7 gives DIR_SDCARD
                // followed by "/.shopapp/7", with the JSON cache, picture and APK folders beneath
                // it. Computing it before SHOP_ID changes would point it at the previous shop.
                G.DIR_APP = G.DIR_SDCARD + "/." + "shopapp" + "/" + Urls.SHOP_ID;
                G.DIR_FILE_JSON = G.DIR_APP + "/.cache/dll/";
                G.DIR_PIC = G.DIR_APP + "/.pic/";
                G.DIR_APK = G.DIR_APP + "/apk/";


                // mkdirs creates any missing parents and its result is not checked, so the splash
                // screen starts even when a directory cannot be created.
                new File(G.DIR_APP).mkdirs();
                new File(G.DIR_FILE_JSON).mkdirs();
                new File(G.DIR_PIC).mkdirs();
                new File(G.DIR_APK).mkdirs();




                Intent Activityintent = new Intent(G.context, SplashScreenActivity.class);

                // Started from the current activity rather than G.context; a non-activity context
                // would require FLAG_ACTIVITY_NEW_TASK on the intent.
                G.currentActivity.startActivity(Activityintent);

            }
        });

        return view;
    }


    class ViewHolder {
        TextView txtShopName;
        TextView txtNameManagerShop;
        ImageView imgShop;
    }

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


}
