/*
 * Binds best-selling products to list rows: name, a price line with an optional struck-through
 * original price, an image, and a click that opens the single-product screen. Each row keeps a
 * ViewHolder in its view tag, so recycled rows skip the findViewById lookups. Images load through
 * the shared ImageLoader with G.options. A static listener fades an image in only the first time
 * its URI finishes loading in the process, and later displays show it without animation.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.service.ItemBestSellersList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class ImageAdapterListViewBestSellers extends BaseAdapter {

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor argument.
     */
    ArrayList<ItemBestSellersList> arrayList = new ArrayList<ItemBestSellersList>();

    public ImageAdapterListViewBestSellers(ArrayList<ItemBestSellersList> arrayList) {
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(G.context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the product; callers wanting the item must index
        // arrayList.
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
            holder.txtPriceSpecialOfferLstMain = (TextView) view.findViewById(R.id.txtPriceSpecialOfferLstMain);
            holder.image = (ImageView) view.findViewById(R.id.imgLstMain);
            holder.lnrPriceItemListMain = (LinearLayout) view.findViewById(R.id.lnrPriceItemListMain);
            holder.txtPriceLstMain = (TextView) view.findViewById(R.id.txtPriceLstMain);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ItemBestSellersList item = arrayList.get(position);

        holder.text.setText("" + item.name);

        // A price appears only when off_price and price are not -1 and count is not 0; otherwise
        // the text from MySettings.ForbidPriceText replaces it.
        if (item.off_price != -1 && item.price != -1 && item.count != 0) {
            // Example: price 1200, off_price 1000 shows 1200 struck through above 1000, each
            // followed by the currency unit; equal prices hide the struck line.
            if (item.off_price != item.price) {
                holder.txtPriceSpecialOfferLstMain.setVisibility(View.VISIBLE);
                holder.txtPriceSpecialOfferLstMain.setText(G.setNumberDecimal(Double.parseDouble("" + item.price)) + " " + Utils.currencyUnit());
                // The strike flag is OR-ed onto the existing flags and never removed, but this
                // view is visible only in the discounted case.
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


        // The global picture type picks the scaling: 0 fits to the view's bounds, 1 crops to fill,
        // 2 fits inside, and any other value falls back to fitting the bounds.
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

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(G.context, SingleProductActivity.class);
                intent.putExtra("IdProduct", item.id);
                intent.putExtra("Type", 5);
                intent.putExtra("Position", position);
                intent.putExtra("Expire", item.expire);
                // Forbid depends only on price: -1 sends false and any other price sends true,
                // whatever count or off_price hold.
                if (item.price == -1) {
                    intent.putExtra("Forbid", false);
                } else {
                    intent.putExtra("Forbid", true);
                }
                G.currentActivity.startActivity(intent);
            }
        });

        // A global setting hides the whole price block.
        if (!MySettings.showPrice) {
            holder.lnrPriceItemListMain.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * displayedImages is static, so it is shared by every instance of this adapter and grows by
     * one entry per new URI.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the animation and leaves the URI unrecorded, so a later
            // successful load still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // 500 ms fade, recorded right after, so later binds of the same URI show the
                    // image without the fade.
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
