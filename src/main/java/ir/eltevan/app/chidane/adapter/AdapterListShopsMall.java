/*
 * Lists the shops in G.item_list_shop, each row showing the shop name, the manager's full name and
 * a rounded picture. ic_logo is shown while loading, for an empty link, or on failure. Tapping a
 * row switches the app's global state to that shop. It stores the shop id in Urls.SHOP_ID, calls
 * G.initBadge and constructs a G, rebuilds the per-shop storage paths from the new id, creates
 * those directories, and starts SplashScreenActivity from G.currentActivity.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ir.eltevan.app.chidane.activity.SplashScreenActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemListShops;

import java.io.File;

import www.photonsec.ir.R;

public class AdapterListShopsMall extends BaseAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;

    public AdapterListShopsMall() {
        this.inflater = LayoutInflater.from(G.context);
        // One options object is built per adapter and reused for every row;
        // RoundedBitmapDisplayer(5) rounds the picture's corners with a radius of 5.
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
        return G.item_list_shop.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the shop.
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
            view = inflater.inflate(R.layout.item_list_shops, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.txtShopName = (TextView) view.findViewById(R.id.txtShopName);
            viewHolder.txtNameManagerShop = (TextView) view.findViewById(R.id.txtNameManagerShop);
            viewHolder.imgShop = (ImageView) view.findViewById(R.id.imgShop);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final ItemListShops item = G.item_list_shop.get(i);
        viewHolder.txtShopName.setText("" + item.shop_name);
        // First and last names are joined with one space, so "A" and "B" give "A B"; a null part
        // prints as "null" through string concatenation.
        viewHolder.txtNameManagerShop.setText(item.manager_name + " " + item.manager_last_name);
        ImageLoader.getInstance().displayImage(item.pic_link, viewHolder.imgShop, options);

        // The click listener is set on every bind, so a recycled row opens the shop now at this
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //set enter to shop in global properties
                Urls.SHOP_ID = item.shop_id + "";

                // These calls run only after SHOP_ID has been changed to the tapped shop.
                G.initBadge();

                new G();


                // Every per-shop directory is rooted under the shop id, so cached JSON, pictures
                // and APKs from different shops stay separate. For example, shop id 42 gives
                // DIR_SDCARD/.shopapp/42.
                G.DIR_APP = G.DIR_SDCARD + "/." + "shopapp" + "/" + Urls.SHOP_ID;
                G.DIR_FILE_JSON = G.DIR_APP + "/.cache/dll/";
                G.DIR_PIC = G.DIR_APP + "/.pic/";
                G.DIR_APK = G.DIR_APP + "/apk/";


                // mkdirs also creates missing parents, and its result is ignored, so an existing
                // or uncreatable directory does not stop the activity from starting.
                new File(G.DIR_APP).mkdirs();
                new File(G.DIR_FILE_JSON).mkdirs();
                new File(G.DIR_PIC).mkdirs();
                new File(G.DIR_APK).mkdirs();




                Intent Activityintent = new Intent(G.context, SplashScreenActivity.class);

                // The intent is started from the current activity; starting it from a non-activity
                // context would need FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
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
}
