/*
 * Binds special-offer products into ListView rows. Each row shows a name and an image, plus one of
 * three price displays: a struck-through original price beside the discounted price, a single
 * price, or a fixed forbidden-price text. Tapping a row opens the product detail screen. getView
 * reuses rows through a ViewHolder stored as the view's tag and loads images through the shared
 * ImageLoader singleton. Each image URI goes to a listener whose static record makes an image fade
 * in only the first time that URI is shown. The list given to the constructor is kept by
 * reference, not copied.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.service.ItemSpecialOffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class ImageAdapterListViewSpecialOffer extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The constructor replaces this initial list with its argument; getCount and getView read it
     * directly, so callers that change the list share those changes with the adapter.
     */
    public ArrayList<ItemSpecialOffer> arrayList = new ArrayList<>();
    private DisplayImageOptions options;
    /**
     * There is one listener instance per adapter, but its record of shown URIs is static, so every
     * adapter in the process shares it.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public ImageAdapterListViewSpecialOffer(ArrayList<ItemSpecialOffer> Array) {

        inflater = LayoutInflater.from(G.context);
        arrayList = Array;

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(1)).build();

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    /**
     * Returns the position itself rather than the ItemSpecialOffer; code that needs the item must
     * read arrayList at that index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fades an image in over 500 ms only on its first successful load per URI; later loads of the
     * same URI, such as on a recycled row, appear without animation.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static and synchronized, so the set of already-shown URIs outlives any one
         * adapter and its access is serialized across threads.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A null bitmap means nothing was loaded, so the URI is not recorded and a later load
            // of it may still animate.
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
        TextView txtLstMain, txtPriceLstMain,txtPriceSpecialOfferLstMain;
        ImageView image;
        LinearLayout lnrPriceItemListMain;
        ViewGroup lnrListMain;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View vi = convertView;
        // A null convertView means there is no recycled row: one is inflated and its child views
        // are cached in a ViewHolder tag so later binds skip findViewById.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_lst_main, parent, false);

            holder = new ViewHolder();

            holder.txtLstMain = (TextView) vi
                    .findViewById(R.id.txtLstMain);
            holder.txtPriceSpecialOfferLstMain = (TextView) vi
                    .findViewById(R.id.txtPriceSpecialOfferLstMain);
            holder.txtPriceLstMain = (TextView) vi
                    .findViewById(R.id.txtPriceLstMain);
            holder.image = (ImageView) vi
                    .findViewById(R.id.imgLstMain);
            holder.lnrPriceItemListMain = (LinearLayout) vi
                    .findViewById(R.id.lnrPriceItemListMain);
            holder.lnrListMain = (ViewGroup) vi
                    .findViewById(R.id.lnrListMain);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }



        // Everything below runs on every bind, new or recycled, so each view property has to be
        // set in each branch or the row keeps the previous item's value.
        final ItemSpecialOffer itemSpecialOffer = arrayList.get(position);
        holder.txtLstMain.setText("" + itemSpecialOffer.name);
        // The scale type comes from a global setting: 0 stretches to fit, 1 center-crops, 2
        // centers inside, and any other value falls back to stretching as with 0.
        switch (PicType.getType()) {
            case 0:
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;

            case 1:
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;

            case 2:
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            default:
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }

        // Uses the shared G.options, not this adapter's options field, together with the fade-in
        // listener.
        ImageLoader.getInstance().displayImage(itemSpecialOffer.pic_link, holder.image, G.options, animateFirstListener);

        // A price or off_price of -1, or a count of 0, means no price is shown; the row gets
        // MySettings.ForbidPriceText instead and the secondary price is hidden.
        if (itemSpecialOffer.off_price != -1 && itemSpecialOffer.price != -1 && itemSpecialOffer.count != 0) {

            // Example: price 120000 and off_price 100000 show 120000 struck through in the
            // secondary text and 100000 as the main price; equal values hide the secondary text
            // and show price once.
            if (itemSpecialOffer.off_price != itemSpecialOffer.price) {

                holder.txtPriceSpecialOfferLstMain.setVisibility(View.VISIBLE);
                // The number is turned into a string and parsed back as a double for
                // G.setNumberDecimal, then the currency unit is appended after a space.
                holder.txtPriceSpecialOfferLstMain.setText("" + G.setNumberDecimal(Double.parseDouble(itemSpecialOffer.price + "")) + " " + Utils.currencyUnit());
                holder.txtPriceSpecialOfferLstMain.setPaintFlags(holder.txtPriceSpecialOfferLstMain.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.txtPriceLstMain.setText("" + G.setNumberDecimal(Double.parseDouble(itemSpecialOffer.off_price + "")) + " " + Utils.currencyUnit());

            } else {

                holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
                holder.txtPriceLstMain.setText("" + G.setNumberDecimal(Double.parseDouble(itemSpecialOffer.price + "")) + " " + Utils.currencyUnit());
            }

            if (itemSpecialOffer.off_price == itemSpecialOffer.price){
                holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
            }

        } else {
            holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
            holder.txtPriceLstMain.setText("" + MySettings.ForbidPriceText);
        }

        // A new listener is attached on each bind so the click carries this row's item and
        // position, not those of an item the recycled view showed earlier.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, SingleProductActivity.class);
                intent.putExtra("IdProduct", itemSpecialOffer.id);
                intent.putExtra("Position", position);
                intent.putExtra("Type", 5);
                intent.putExtra("Expire", itemSpecialOffer.expire);

                // Forbid is false only when price is -1; any other price, even with a count of 0,
                // sends true.
                if (itemSpecialOffer.price == -1)
                    intent.putExtra("Forbid", false);
                else
                    intent.putExtra("Forbid", true);

                G.currentActivity.startActivity(intent);
            }
        });

        // فراخوانی قابلیت ها از تنظیمات
        if (!MySettings.showPrice) {
            // When prices are turned off in settings, the whole price block is hidden, whatever
            // the branches above set.
            holder.lnrPriceItemListMain.setVisibility(View.GONE);
        }


        return vi;
    }
}
