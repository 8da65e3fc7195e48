/*
 * Lists the comments in G.item_comments, each with its author, a date converted to the Persian
 * calendar, and an expandable message. getView converts the date through one shared static
 * HelperCalendar. It shows a read-more control only when the message is longer than the
 * ExpandableTextView's trim length, and toggles that view between trimmed and full text on tap.
 * Constructing the adapter stops the CustomProgress indicator.
 */
package ir.eltevan.app.chidane.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandableTextView;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemComments;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterComments extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Static, so every row of every instance reuses one calendar. Each conversion and its toString
     * read must happen back to back on the UI thread.
     */
    private static HelperCalendar jCal = new HelperCalendar();

    public AdapterComments() {
        inflater = LayoutInflater.from(G.context);
        // Building the adapter is taken as the end of loading, so the progress indicator is
        // stopped.
        CustomProgress.Stop();
    }


    @Override
    public int getCount() {
        return G.item_comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ItemComments; getView reads G.item_comments directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_user_comments, parent, false);
            holder = new ViewHolder();

            holder.txtNameComments = (TextView) convertView.findViewById(R.id.txtNameComments);
            holder.txtDateComments = (TextView) convertView.findViewById(R.id.txtDateComments);
            holder.txtMoreDescriptionComments = (TextView) convertView.findViewById(R.id.txtMoreDescriptionComments);
            holder.txtMessageComments = (ExpandableTextView) convertView.findViewById(R.id.txtMessageComments);
            holder.lnrMoreDescriptionComments = (LinearLayout) convertView.findViewById(R.id.lnrMoreDescriptionComments);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }


        // Reads the same shared list that getCount sizes, so the position must be within its
        // current size.
        ItemComments item = G.item_comments.get(position);

        holder.txtNameComments.setText(item.username + "");
        // The message is padded with one space on each side before display.
        holder.txtMessageComments.setText(" " + item.content + " ");

        String date = item.date;

        // Only dates longer than 9 characters are converted; shorter ones leave the date text
        // unchanged, so a reused row keeps its previous date. The slicing reads a form such as
        // 2020-05-17T10:30:00 from its start: year is 0 to 4, month 5 to 7, day 8 to 10.
        if (date.length() > 9) {
            int year = Integer.parseInt(date.substring(0, 4));
            int month = Integer.parseInt(date.substring(5, 7));
            int day = Integer.parseInt(date.substring(8, 10));
            // GregorianToPersian converts in place, and toString then reads the result, so the two
            // calls must stay together. For example, "2020-05-17T10:30:00" passes year 2020, month
            // 5 and day 17.
            jCal.GregorianToPersian(year, month, day);
            date = jCal.toString() + " ";

            holder.txtDateComments.setText(date);

        }


        // Compares the raw content length, without the padding, to the trim length; a message
        // exactly at the trim length counts as short and hides the control.
        if (item.content.length() > holder.txtMessageComments.getTrimLength()) {
            holder.lnrMoreDescriptionComments.setVisibility(View.VISIBLE);
        } else {
            holder.lnrMoreDescriptionComments.setVisibility(View.GONE);
        }


        final ViewHolder finalHolder = holder;
        // A new listener is installed on each bind, capturing this row's holder.
        holder.txtMoreDescriptionComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When trim is false the message is fully shown: the label becomes read-more with
                // a down arrow and trim flips to true. Otherwise the label becomes close with an
                // up arrow and trim flips to false. In both cases setText() is called with no
                // argument after the flip to redraw the message in its new state.
                if (!finalHolder.txtMessageComments.trim) {
                    finalHolder.txtMoreDescriptionComments.setText(G.context.getResources().getString(R.string.read_more));
                    finalHolder.txtMoreDescriptionComments.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_arrow_drop_down);
                    finalHolder.txtMessageComments.trim = !finalHolder.txtMessageComments.trim;
                    finalHolder.txtMessageComments.setText();
                    finalHolder.txtMessageComments.requestFocusFromTouch();
                } else {
                    finalHolder.txtMoreDescriptionComments.setText(G.context.getResources().getString(R.string.close));
                    finalHolder.txtMoreDescriptionComments.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_arrow_drop_up, 0, 0);
                    finalHolder.txtMessageComments.trim = !finalHolder.txtMessageComments.trim;
                    finalHolder.txtMessageComments.setText();
                    finalHolder.txtMessageComments.requestFocusFromTouch();
                }
            }
        });

        return convertView;
    }

    /**
     * Cached in memory and on disk, with ic_logo for loading, empty URI and failure, and corners
     * rounded with radius 10.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.ic_logo)
            .showImageForEmptyUri(R.drawable.ic_logo)
            .showImageOnFail(R.drawable.ic_logo)
            .displayer(new RoundedBitmapDisplayer(10)).build();


    /**
     * Fades an image in over 500 ms on its first completed load per distinct URI, using a static
     * list separate from the other adapters.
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


    /**
     * Holds one comment row's child views, found once at inflation and reused on every rebind.
     */
    class ViewHolder {
        TextView txtNameComments, txtDateComments, txtMoreDescriptionComments;
        ExpandableTextView txtMessageComments;
        LinearLayout lnrMoreDescriptionComments;

    }

}
