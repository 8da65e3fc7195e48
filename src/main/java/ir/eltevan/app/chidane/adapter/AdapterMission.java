/*
 * Binds the global G.item_mission list to rows that show a status label chosen from an integer
 * code, a total, and a date converted from Gregorian to Persian through a shared HelperCalendar.
 * When MySettings.HideOrderDetailDelivery is set, the total is replaced by a dash. Rows are
 * recycled, with a ViewHolder kept in each row's tag. Tapping a row opens DetailsMissionActivity
 * with that mission's id. The list is read again on every getCount and getView call, so it must
 * not change without notifying the adapter.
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.DetailsMissionActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.service.ItemMission;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterMission extends BaseAdapter {
    /**
     * Static, so every AdapterMission shares one converter. getView calls GregorianToPersian and
     * then toString back to back, and the text it gets depends on that order.
     */
    private static HelperCalendar jCal = new HelperCalendar();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LayoutInflater inflater;
    private DisplayImageOptions options;

    /**
     * Caches one row's three TextViews so a recycled row skips findViewById. It is stored in the
     * row's tag.
     */
    class ViewHolder {
        TextView txtStatusItemOrders;
        TextView txtDateItemOrders;
        TextView txtTotalPriceItemOrders;
    }

    public AdapterMission() {
        inflater = LayoutInflater.from(G.context);
        // The options cache images in memory and on disk and respect EXIF orientation. The logo is
        // shown while loading and for empty or failed URIs, and corners are rounded with radius 5.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
        // Stops the shared CustomProgress as soon as the adapter is constructed.
        CustomProgress.Stop();
    }

    @Override
    public int getCount() {
        // The row count comes straight from the global list and is read fresh on each call.
        return G.item_mission.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the ItemMission. Row data is always read from
        // G.item_mission by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A null convertView means a new row, so item_orders is inflated and a holder is built.
        // Otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_orders, parent, false);
            holder = new ViewHolder();

            holder.txtStatusItemOrders = v.findViewById(R.id.txtStatusItemOrders);
            holder.txtDateItemOrders = v.findViewById(R.id.txtDateItemOrders);
            holder.txtTotalPriceItemOrders = v.findViewById(R.id.txtTotalPriceItemOrders);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Indexed by position, so position must stay below G.item_mission.size().
        final ItemMission itemOrders = G.item_mission.get(position);

        // Status
        String Status = "";
        // Codes 0 to 3 map to fixed labels. Any other code leaves Status empty, and the row shows
        // a blank status.
        switch (itemOrders.status) {
            case 0:
                Status = "تحویل داده نشده";
                break;
            case 1:
                Status = "تحویل داده شده";
                break;
            case 2:
                Status = "یافت نشد";
                break;
            case 3:
                Status = "بازگشت داده شده";
                break;
        }

        // When this setting is on, a dash replaces the formatted total and currency unit.
        if (MySettings.HideOrderDetailDelivery)
            holder.txtTotalPriceItemOrders.setText("-");
        else
            holder.txtTotalPriceItemOrders.setText(G.setNumberDecimal(Double.valueOf(itemOrders.total_payment)) + " " + Utils.currencyUnit());
        holder.txtStatusItemOrders.setText("" + Status);

        // Date
        String date = itemOrders.date;
        // Strings of 9 characters or fewer are shown as they are. Longer ones are read as
        // "yyyy-MM-dd HH:mm:ss": year is [0,4), month [5,7) and day [8,10), measured from the
        // start. A non-numeric part throws NumberFormatException.
        if (date.length() > 9) {
            int Year = Integer.parseInt(date.substring(0, 4));
            int Month = Integer.parseInt(date.substring(5, 7));
            int Day = Integer.parseInt(date.substring(8, 10));
            // The result goes into the shared jCal, and its toString then gives the Persian date
            // text.
            jCal.GregorianToPersian(Year, Month, Day);
            date = jCal.toString();
        }
        holder.txtDateItemOrders.setText("" + date);

        // A new listener is set each time the row is bound and captures this position's item. A
        // recycled row therefore opens the item it now shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.context, DetailsMissionActivity.class);
                i.putExtra("IdMission", itemOrders.id);
                G.currentActivity.startActivity(i);
            }
        });
        return v;
    }

    /**
     * Starts a 500 ms fade-in only the first time a given URI finishes loading. Null bitmaps are
     * skipped. The URI list is static and synchronized, so all instances share it, and it only
     * grows.
     */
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
