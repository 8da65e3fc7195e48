/*
 * Binds the entries of the shared G.item_user_rate list to rows showing an id, a rate, a title and
 * a date. getView converts each Gregorian date to Persian calendar text through one static
 * HelperCalendar. It also sets the entry's title from its type code, writing that title back into
 * the shared entry. Rows are reused through a ViewHolder kept in the view tag, and building the
 * adapter stops the CustomProgress indicator.
 */
package ir.eltevan.app.chidane.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemUserRate;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterUserRate extends BaseAdapter {
    /**
     * Shared by every instance: GregorianToPersian stores the converted date in this object and
     * toString reads it back, so the two calls must run one right after the other.
     */
    static private HelperCalendar jCal = new HelperCalendar();
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public AdapterUserRate()
    {
        inflater = LayoutInflater.from(G.context);
        // Stops the CustomProgress indicator as soon as the adapter is built.
        CustomProgress.Stop();
    }

    @Override
    public int getCount() {
        // Reads the shared list on each call, so the row count follows whatever G.item_user_rate
        // holds at that moment.
        return G.item_user_rate.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; callers needing the ItemUserRate must index
        // G.item_user_rate.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and view lookups happen only for a new row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_rate, parent, false);
            holder = new ViewHolder();
            holder.txtIdRateUser = (TextView) convertView.findViewById(R.id.txtIdRateUser);
            holder.txtRateItem = (TextView) convertView.findViewById(R.id.txtRateItem);
            holder.txtTitleRate = (TextView) convertView.findViewById(R.id.txtTitleRate);
            holder.txtDateRateItem = (TextView) convertView.findViewById(R.id.txtDateRateItem);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        ItemUserRate itemUserRate = G.item_user_rate.get(position);
        String date = itemUserRate.getDate();
        // Dates of ten or more characters are converted and shorter ones are shown unchanged; a
        // date whose characters at the cut offsets aren't digits makes parseInt throw.
        if (date.length() > 9) {
            // Each field is cut by offsets from the start, e.g. "2017-05-09T14:30:00" gives
            // Y = 2017, M = 05, D = 09.
            int Y = Integer.parseInt(date.substring(0, 4));
            int M = Integer.parseInt(date.substring(5, 7));
            int D = Integer.parseInt(date.substring(8, 10));

            jCal.GregorianToPersian(Y, M, D);
            date = jCal.toString();
        }
        holder.txtDateRateItem.setText(""+date);
        // Types 0, 1 and 2 each get a fixed Persian label; any other type keeps the title the
        // entry already had.
        switch (itemUserRate.getType()){
            case 0: {
                itemUserRate.setTitle("سفارش");
                        break;}
            case 1: {
                itemUserRate.setTitle("دیدگاه");
                break;}
            case 2: {
                itemUserRate.setTitle("کاربر معرف");
                break;}
        }
        holder.txtRateItem.setText(""+itemUserRate.getRate());
        holder.txtTitleRate.setText(itemUserRate.getTitle());
        holder.txtIdRateUser.setText(""+itemUserRate.getId());
        return convertView;
    }

    class ViewHolder {
        TextView txtRateItem, txtTitleRate, txtDateRateItem, txtIdRateUser;
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading; the static
     * synchronized list records seen URIs across all instances and grows with each new one.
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
