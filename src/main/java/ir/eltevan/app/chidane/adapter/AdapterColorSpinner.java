/*
 * Feeds a spinner from a list of Color models, where each entry shows the color's name and a
 * swatch. The swatch's background comes from the hex code, and when the color has a picture link,
 * an image is loaded into the same view. getView and getDropDownView bind the row in the same way,
 * one for the closed spinner and one for the drop-down list, each with its own holder type.
 */
package ir.eltevan.app.chidane.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ir.eltevan.app.chidane.Models.Color;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class AdapterColorSpinner extends BaseAdapter {
    ImageLoader imgLoader;
    /**
     * Holds the caller's list by reference, as passed in. getCount and getItem read it directly,
     * so outside changes show after the adapter is notified.
     */
    public ArrayList<Color> colors;

    private DisplayImageOptions options;
    private LayoutInflater inflater;



    public AdapterColorSpinner(ArrayList<Color> colors1) {
        colors = colors1;

        inflater = LayoutInflater.from(G.context);

        // Images are cached in memory and on disk, EXIF orientation is respected, and images are
        // decoded to exactly the target view size; no loading or failure drawables are set here.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        imgLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int i) {
        return colors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the color's own Id, so ids reported for spinner selections match the model
        // ids.
        return colors.get(i).Id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {

            view = inflater.inflate(R.layout.item_color_spinner, viewGroup, false);
            holder = new ViewHolder();

            holder.textSpinnerLayout = (TextView) view.findViewById(R.id.txtColorSpinner);
            holder.img = (ImageView) view.findViewById(R.id.imgColorSpinner);

            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }


        final Color color = colors.get(position);

        holder.textSpinnerLayout.setText(color.Name);


        try {
            Log.d("ccoclo", "getDropDownView: " + color.Code );
            // The code is stored without a leading '#', so "FF0000" becomes "#FF0000", which is
            // red. parseColor throws on a malformed code; the exception is caught so the row still
            // binds, and a recycled view then keeps its earlier background.
            holder.img.setBackgroundColor(android.graphics.Color.parseColor("#" + color.Code));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // With a picture link, the image loads into the swatch view. Without one, any pending load
        // for this recycled view is cancelled and its image cleared, so a previous color's picture
        // cannot appear.
        if (!Utils.isNullOrWhitespace(color.PicLink))
            ImageLoader.getInstance().displayImage("http://shop.example/" + color.PicLink, holder.img, options);
        else {
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.img.setImageDrawable(null);
        }


        return view;

    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        ViewHolder2 holder;
        if (view == null) {

            view = inflater.inflate(R.layout.item_color_spinner, parent, false);
            holder = new ViewHolder2();

            holder.textSpinnerLayout = (TextView) view.findViewById(R.id.txtColorSpinner);
            holder.img = (ImageView) view.findViewById(R.id.imgColorSpinner);

            view.setTag(holder);
        } else {

            holder = (ViewHolder2) view.getTag();
        }


        final Color color = colors.get(position);

        holder.textSpinnerLayout.setText(color.Name);
        Log.d("ccoclo", "getDropDownView: " + color.Name);

        try {
            Log.d("ccoclo", "getDropDownView: " + color.Code );
            holder.img.setBackgroundColor(android.graphics.Color.parseColor("#" + color.Code));
        } catch (Exception e) {e.printStackTrace();}

        if (!Utils.isNullOrWhitespace(color.PicLink))
            ImageLoader.getInstance().displayImage("http://shop.example/" + color.PicLink, holder.img, options);
        else {
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.img.setImageDrawable(null);
        }


        return view;
    }


    /**
     * Holder for drop-down rows, with the same fields as ViewHolder.
     */
    class ViewHolder2 {
        TextView textSpinnerLayout;
        ImageView img;
    }
    class ViewHolder {
        TextView textSpinnerLayout;
        ImageView img;
    }

}
