/*
 * Binds new products to list rows with the same row layout as the best-seller list: name, a price
 * line with an optional struck-through original price, an image, and a click that opens the
 * single-product screen. A ViewHolder kept in each view tag spares recycled rows the findViewById
 * lookups. Images load through the shared ImageLoader with G.options, and a listener fades each
 * URI in only on its first successful load. That listener is a separate nested class here, so its
 * static record of shown URIs is separate from the best-seller adapter's.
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
import ir.eltevan.app.chidane.service.ItemNewsList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class ImageAdapterListViewNews extends BaseAdapter {

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LayoutInflater inflater;
    /**
     * Public, and getCount and getView read it on each call; after changing it, the adapter needs
     * notifyDataSetChanged so the list redraws.
     */
    public ArrayList<ItemNewsList> arrayList = new ArrayList<ItemNewsList>();
    private DisplayImageOptions options;

    public ImageAdapterListViewNews(ArrayList<ItemNewsList> arrayList) {
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(G.context);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the product.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_lst_main, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.txtLstMain);
            holder.image = (ImageView) view.findViewById(R.id.imgLstMain);
            holder.txtPriceLstMain = (TextView) view.findViewById(R.id.txtPriceLstMain);
            holder.lnrPriceItemListMain = (LinearLayout) view.findViewById(R.id.lnrPriceItemListMain);
            holder.txtPriceSpecialOfferLstMain = (TextView) view.findViewById(R.id.txtPriceSpecialOfferLstMain);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ItemNewsList item = arrayList.get(position);

        holder.text.setText("" + item.name);


        // Prices show only when off_price and price are not -1 and count is not 0; otherwise
        // MySettings.ForbidPriceText fills the price line.
        if (item.off_price != -1 && item.price != -1 && item.count != 0) {
            // Example: price 500, off_price 450 shows 500 struck through and 450 as the current
            // price, each with the currency unit; equal prices hide the struck line.
            if (item.off_price != item.price) {
                holder.txtPriceSpecialOfferLstMain.setVisibility(View.VISIBLE);
                holder.txtPriceSpecialOfferLstMain.setText(G.setNumberDecimal(Double.parseDouble("" + item.price)) + " " + Utils.currencyUnit());
                // The strike flag is added to the current paint flags and never cleared, but this
                // text is visible only when the two prices differ.
                holder.txtPriceSpecialOfferLstMain.setPaintFlags(holder.txtPriceSpecialOfferLstMain.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
            }
            if (item.off_price == item.price) {
                holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
            }

            holder.txtPriceLstMain.setText(G.setNumberDecimal(Double.parseDouble(item.off_price + "")) + " " + Utils.currencyUnit());
        } else {
            holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
            holder.txtPriceLstMain.setText("" + MySettings.ForbidPriceText);
        }

        // Rebuilt on every bind so the click captures this row's item and position, not those of a
        // recycled view's previous row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, SingleProductActivity.class);
                intent.putExtra("IdProduct", item.id);
                intent.putExtra("Position", position);
                intent.putExtra("Type", 5);
                intent.putExtra("Expire", item.expire);
                // Forbid comes from price alone: -1 sends false, anything else true.
                if (item.price == -1) {
                    intent.putExtra("Forbid", false);
                } else {
                    intent.putExtra("Forbid", true);
                }
                G.currentActivity.startActivity(intent);
            }
        });

        // A global switch hides the whole price block.
        if (!MySettings.showPrice) {
            holder.lnrPriceItemListMain.setVisibility(View.GONE);
        }

        // Picture type 0 fits to the view's bounds, 1 crops to fill, 2 fits inside, and any other
        // value falls back to fitting the bounds.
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
        }

        ImageLoader.getInstance().displayImage(item.pic_link, holder.image, G.options, animateFirstListener);

        return view;
    }

    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and shared by every instance of this adapter; it gains one entry per distinct URI
         * and is never trimmed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Failed loads with no bitmap are not recorded, so a later successful load of that URI
            // still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades for 500 ms, then records the URI so it appears without animation on
                    // later binds.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    class ViewHolder {
        TextView text;
        TextView txtPriceSpecialOfferLstMain;
        ImageView image;
        LinearLayout lnrPriceItemListMain;
        TextView txtPriceLstMain;
    }
}
