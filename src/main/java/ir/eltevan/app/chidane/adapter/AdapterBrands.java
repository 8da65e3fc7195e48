/*
 * Shows each brand from G.item_brands as a row with its name and image, and opens
 * ListProductActivity for that brand when the row is tapped. getView reuses or inflates a row,
 * chooses the image scale type from PicType, and loads the picture with this adapter's own
 * options, showing a circular progress view until the loader reports failure or completion.
 * Constructing the adapter stops the CustomProgress indicator.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pkmmte.circularimageview.CircularProgressView;

import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.service.ItemBrands;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterBrands extends BaseAdapter {
    private LayoutInflater inflater;

    public AdapterBrands() {
        inflater = LayoutInflater.from(G.context);
        // Building the adapter is taken as the end of loading, so the progress indicator is
        // stopped.
        CustomProgress.Stop();
    }


    @Override
    public int getCount() {
        return G.item_brands.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ItemBrands; the brand itself is read from G.item_brands in
        // getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The progress color and spinning animation are set up once at inflation. Recycled rows
        // only have the view's visibility switched by the loader callbacks.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_brand, parent, false);
            holder = new ViewHolder();

            holder.txtTitleBrand = (TextView) convertView.findViewById(R.id.txtTitleBrand);
            holder.imgBrand = (ImageView) convertView.findViewById(R.id.imgBrand);
            holder.progressItemBrand = (CircularProgressView) convertView.findViewById(R.id.progressItemBrand);

            holder.progressItemBrand.setColor(G.context.getResources().getColor(R.color.background_action_bar));
            holder.progressItemBrand.startAnimation();

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }


        // Declared final so the click listener below captures this row's brand. Because every bind
        // installs a new listener, a recycled row opens the brand it currently shows.
        final ItemBrands itemBrands = G.item_brands.get(position);
        holder.txtTitleBrand.setText(itemBrands.name + "");

        // PicType codes map 0 to FIT_XY, 1 to CENTER_CROP and 2 to CENTER_INSIDE; any other value
        // falls back to FIT_XY.
        switch (PicType.getType()) {
            case 0:
                holder.imgBrand.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 1:
                holder.imgBrand.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 2:
                holder.imgBrand.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                holder.imgBrand.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }

        // The anonymous listener can capture only an effectively final local, and holder is
        // assigned in two branches, so a final copy is taken.
        final ViewHolder finalHolder = holder;
        // options is an instance field initialized during construction, so it is ready before
        // getView runs, even though it is declared lower down. The progress view shows from load
        // start until failure or completion.
        ImageLoader.getInstance().displayImage(itemBrands.pic_link, holder.imgBrand, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                finalHolder.progressItemBrand.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                finalHolder.progressItemBrand.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                finalHolder.progressItemBrand.setVisibility(View.GONE);
            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(G.context, ListProductActivity.class);
                // The extras mark the request as a brand listing (IsBrands true, IsList false) and
                // pass the brand's id and its name as the title. The activity is started from
                // G.currentActivity rather than from the row's context.
                intent.putExtra("IsList", false);
                intent.putExtra("IsBrands", true);
                intent.putExtra("Title", itemBrands.name);
                intent.putExtra("IdBrands", itemBrands.id);
                G.currentActivity.startActivity(intent);

            }
        });


        return convertView;
    }

    /**
     * Images are cached in memory and on disk, ic_logo is shown while loading, for an empty URI
     * and on failure, and corners are rounded with radius 5.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.ic_logo)
            .showImageForEmptyUri(R.drawable.ic_logo)
            .showImageOnFail(R.drawable.ic_logo)
            .displayer(new RoundedBitmapDisplayer(5)).build();


    /**
     * Fades an image in once per distinct URI. The list is a static member of this nested class,
     * so it is tracked separately from the other adapters.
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


    class ViewHolder {
        TextView txtTitleBrand;
        ImageView imgBrand;
        CircularProgressView progressItemBrand;
    }

}
