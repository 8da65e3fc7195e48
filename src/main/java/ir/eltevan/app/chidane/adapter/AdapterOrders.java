/*
 * Binds the global G.item_orders list to order rows, each showing a status label, a Persian date,
 * and the formatted total with its currency unit. The row layout, left-to-right or right-to-left,
 * is chosen from SharedPanel when a row is first inflated. A ViewHolder in the tag keeps the row's
 * three TextViews. Tapping a row opens DetailsOrdersActivity with the order id.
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

import ir.eltevan.app.chidane.activity.DetailsOrdersActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.ItemOrders;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterOrders extends BaseAdapter {
    /**
     * Shared by all instances. GregorianToPersian must run before toString for each row.
     */
    private static HelperCalendar jCal = new HelperCalendar();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LayoutInflater inflater;
    private DisplayImageOptions options;

    class ViewHolder {
        TextView txtStatusItemOrders;
        TextView txtDateItemOrders;
        TextView txtTotalPriceItemOrders;
    }

    public AdapterOrders() {
        inflater = LayoutInflater.from(G.context);
        // The options cache images in memory and on disk, show the logo while loading and for
        // empty or failed URIs, and round corners with radius 5.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
        // Stops the shared CustomProgress once the adapter is constructed.
        CustomProgress.Stop();
    }

    @Override
    public int getCount() {
        // The row count is read fresh from G.item_orders on each call.
        return G.item_orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the ItemOrders. Rows read their data by index.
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
        if (convertView == null) {
            // The direction is read only when a row is inflated, so a recycled row keeps the
            // layout it was built with. Both layouts must carry the same three ids, since the
            // lookups below run on either one.
            boolean LeftToRight = SharedPanel.ReadLeftToRight();
            if (LeftToRight)
                v = inflater.inflate(R.layout.item_orders_en, parent, false);
            else
                v = inflater.inflate(R.layout.item_orders, parent, false);

            holder = new ViewHolder();
            holder.txtStatusItemOrders = v.findViewById(R.id.txtStatusItemOrders);
            holder.txtDateItemOrders = v.findViewById(R.id.txtDateItemOrders);
            holder.txtTotalPriceItemOrders = v.findViewById(R.id.txtTotalPriceItemOrders);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Indexed by position, so position must stay below G.item_orders.size().
        final ItemOrders itemOrders = G.item_orders.get(position);

        // Status
        String Status = "";
        // Codes 0 to 9 each map to a fixed label. Any other code shows an empty status.
        switch (itemOrders.status) {
            case 0:
                Status = "در انتظار تایید";
                break;
            case 1:
                Status = "تایید شده";
                break;
            case 2:
                Status = "تایید نشده";
                break;
            case 3:
                Status = "ارسال شده";
                break;
            case 4:
                Status = "تحویل داده شده";
                break;
            case 5:
                Status = "بازگشت داده شده";
                break;
            case 6:
                Status = "در حال آماده سازی";
                break;
            case 7:
                Status = "رزرو";
                break;
            case 8:
                Status = "نقص در فاکتور";
                break;
            case 9:
                Status = "ارسال به سیستم پستی";
                break;
        }
        holder.txtStatusItemOrders.setText("" + Status);

        // Date
        String date = itemOrders.date;
        // Fixed offsets read a "yyyy-MM-dd HH:mm:ss" value or its date part: year [0,4), month
        // [5,7), day [8,10). Strings of 9 characters or fewer are shown as they are.
        if (date.length() > 9) {
            int Year = Integer.parseInt(date.substring(0, 4));
            int Month = Integer.parseInt(date.substring(5, 7));
            int Day = Integer.parseInt(date.substring(8, 10));
            // Converts into the shared jCal, whose toString then supplies the Persian date text.
            jCal.GregorianToPersian(Year, Month, Day);
            date = jCal.toString();
        }
        holder.txtDateItemOrders.setText("" + date);
        // The total is shown for every order, with no setting to hide it.
        holder.txtTotalPriceItemOrders.setText(G.setNumberDecimal(Double.valueOf(itemOrders.total_payment)) + " " + Utils.currencyUnit());

        // Rebound on every getView with this position's item, so a recycled row opens the order it
        // currently shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(G.context, DetailsOrdersActivity.class);
                i.putExtra("IdOrder", itemOrders.id);
                G.currentActivity.startActivity(i);
            }
        });
        return v;
    }

    /**
     * Fades in an image for 500 ms only the first time its URI loads with a non-null bitmap. The
     * static synchronized list is shared by all instances.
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
