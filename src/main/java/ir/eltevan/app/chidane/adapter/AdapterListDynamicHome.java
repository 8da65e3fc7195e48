/*
 * Binds a caller-supplied list of ItemListDynamicHome products to recycled rows showing name,
 * image and a price line, and opens the product screen when a row is tapped. The price line shows
 * a forbid text, a struck-through original beside a discounted price, a single price, or an
 * unavailable text, chosen by the item's forbid flag, count and prices. The whole price block is
 * hidden when MySettings.showPrice is false. Image scaling follows PicType.getType(), and images
 * load through the ImageLoader singleton with G.options and a first-display fade-in listener.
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
import ir.eltevan.app.chidane.service.ItemListDynamicHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterListDynamicHome extends BaseAdapter {


    private LayoutInflater inflater;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * The empty initial list is replaced by the constructor argument, and the adapter keeps that
     * same reference, so a caller's edits show after notifyDataSetChanged.
     */
    public ArrayList<ItemListDynamicHome> arrayList = new ArrayList<>();
    private DisplayImageOptions options;

    public AdapterListDynamicHome(ArrayList<ItemListDynamicHome> arrayList) {
        inflater = LayoutInflater.from(G.context);
        this.arrayList = arrayList;

       // Builds logo-placeholder options with memory and disk caching and a corner radius of 1
       // pixel; getView passes G.options to the loader.
       options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(1))


               .build();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the item; read arrayList for the data.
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
            convertView = inflater.inflate(R.layout.item_lst_main, parent, false);
            holder = new ViewHolder();
            holder.txtLstMain = (TextView) convertView.findViewById(R.id.txtLstMain);
            holder.txtPriceSpecialOfferLstMain = (TextView) convertView.findViewById(R.id.txtPriceSpecialOfferLstMain);
            holder.txtPriceLstMain = (TextView) convertView.findViewById(R.id.txtPriceLstMain);
            holder.image = (ImageView) convertView.findViewById(R.id.imgLstMain);
            holder.lnrPriceItemListMain = (LinearLayout) convertView.findViewById(R.id.lnrPriceItemListMain);
            holder.lnrListMain = (ViewGroup) convertView.findViewById(R.id.lnrListMain);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        final ItemListDynamicHome item = arrayList.get(position);
        holder.txtLstMain.setText("" + item.name);

        // The scale type is set on every bind because rows are recycled. 0 stretches to the
        // bounds, 1 crops centred, 2 fits inside centred, and any other value falls back to
        // stretching.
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

        ImageLoader.getInstance().displayImage(item.pic_link, holder.image, G.options, animateFirstListener);

        // Forbidden items show only MySettings.ForbidPriceText. An item with a nonzero count shows
        // prices, and one with count 0 shows the not-available text. Every path sets the
        // struck-through view's visibility, so a recycled row never shows a previous item's old
        // price.
        if (item.forbid) {
            holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
            holder.txtPriceLstMain.setText("" + MySettings.ForbidPriceText);
        } else if (item.count != 0) {

            // With a discount both prices show. For example, price 120000 and off_price 100000
            // give a struck-through 120000 above a main 100000, each formatted by
            // G.setNumberDecimal and followed by the currency unit. The strike flag is OR-ed onto
            // the paint flags and only shows while that view is visible.
            if (item.off_price != item.price) {
                holder.txtPriceSpecialOfferLstMain.setVisibility(View.VISIBLE);
                holder.txtPriceSpecialOfferLstMain.setText(G.setNumberDecimal(Double.parseDouble("" + item.price)) + " " + Utils.currencyUnit());
                holder.txtPriceSpecialOfferLstMain.setPaintFlags(holder.txtPriceSpecialOfferLstMain.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtPriceLstMain.setText(G.setNumberDecimal(Double.parseDouble("" + item.off_price)) + " " + Utils.currencyUnit());

            } else {
                holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
                holder.txtPriceLstMain.setText(G.setNumberDecimal(Double.parseDouble("" + item.price)) + " " + Utils.currencyUnit());

            }
            if (item.off_price == item.price) {
                holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
            }
        } else {
            holder.txtPriceSpecialOfferLstMain.setVisibility(View.GONE);
            holder.txtPriceLstMain.setText("" + MySettings.ProductNotAvailableTex);

        }

        // A new listener is attached on every bind, so the captured item and position match the
        // row's current data. The product screen receives the id, the position, the fixed type 5
        // and the expiry. Forbid is false only when price equals -1, and true for any other price.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, SingleProductActivity.class);
                intent.putExtra("IdProduct", item.id);
                intent.putExtra("Position", position);
                intent.putExtra("Type", 5);
                intent.putExtra("Expire", item.expire);

                if (item.price == -1) {
                    intent.putExtra("Forbid", false);
                } else {
                    intent.putExtra("Forbid", true);
                }

                G.currentActivity.startActivity(intent);
            }
        });

        // With prices turned off, the whole price block is hidden after its texts have been set.
        if (!MySettings.showPrice) {
            holder.lnrPriceItemListMain.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading, tracked in a static
     * list shared by every instance of this nested class.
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
     * Child views of one row, kept as the row's tag.
     */
    class ViewHolder {
        TextView txtLstMain;
        TextView txtPriceLstMain,  txtPriceSpecialOfferLstMain;
        LinearLayout lnrPriceItemListMain;
        ViewGroup lnrListMain;

        ImageView image;
    }
}
