/*
 * Binds each entry of the shared G.item_products list to a large product row, reusing inflated
 * rows through a ViewHolder kept in the view's tag. Each bind reads display switches from
 * MySettings, SharedPanel and PicType to decide which of the stock, rate, price and discount texts
 * appear. It loads the picture through the shared ImageLoader, with a fade-in the first time each
 * URI is shown, and wires an add-to-cart shortcut. The shortcut checks G.checkOnlineState, then
 * SingleProductActivity.CheckItemCart, and only then opens ListProductActivity.dialogAddToCard.
 * Row count and row content both come straight from G.item_products at call time; the adapter
 * keeps no copy of its own.
 */
package ir.eltevan.app.chidane.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.service.ItemProducts;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterListProductsLarg extends BaseAdapter {

    private LayoutInflater inflater;


    public AdapterListProductsLarg() {
        inflater = LayoutInflater.from(G.context);
    }



    @Override
    public int getCount() {
        // getView indexes the same list, so a position stays valid only while the list is not
        // shrunk between the count being read and the row being bound.
        return G.item_products.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the ItemProducts, and getItemId does the same,
        // so item ids are just positions.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // A null view means no recycled row is available, so one is inflated and its child lookups
        // are cached in a ViewHolder on the tag. Otherwise the holder is reused, which is why
        // every text and visibility below is set again on each bind: a recycled row may still
        // carry a previous product's state.
        if (view == null) {

            view = inflater.inflate(R.layout.item_list_product_larg, viewGroup, false);

            holder = new ViewHolder();

            holder.txtTitleListProduct = (TextView) view.findViewById(R.id.txtTitleListProduct);
            holder.imgListProduct = (ImageView) view.findViewById(R.id.imgListProduct);
            holder.imgAddShoppingcart = (ImageView) view.findViewById(R.id.imgAddShoppingcart);
            holder.txtPriceListProduct = (TextView) view.findViewById(R.id.txtPriceListProduct);
            holder.txtDesListProduct = (TextView) view.findViewById(R.id.txtDesListProduct);
            holder.txtOffPriceListProduct = (TextView) view.findViewById(R.id.txtOffPriceListProduct);
            holder.txtRateListProduct = (TextView) view.findViewById(R.id.txtRateListProduct);
            holder.txtCountListProduct = (TextView) view.findViewById(R.id.txtCountListProduct);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        final ItemProducts itemProducts = G.item_products.get(position);


        // The shortcut appears only when the setting is on, the product has stock, and it is
        // neither stuff nor forbid. For example, count 3 with stuff and forbid both false and the
        // setting on gives VISIBLE, while count 0 hides it.
        if(MySettings.showShourtcutAddProduct && itemProducts.count > 0 && !itemProducts.stuff && !itemProducts.forbid){
            holder.imgAddShoppingcart.setVisibility(View.VISIBLE);
        }else{
            holder.imgAddShoppingcart.setVisibility(View.GONE);
        }


        // A new listener is attached on every bind, so a recycled button acts on the product now
        // at this position, which is captured in the final itemProducts.
        holder.imgAddShoppingcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(G.checkOnlineState()){
                    // The pin carries only this product's id, with its other four values 0, and
                    // goes to CheckItemCart. A true result shows a centred long toast instead of
                    // opening the dialog.
                    boolean t = SingleProductActivity.CheckItemCart(new OrderProductPin(itemProducts.id, 0L, 0L, 0L, 0L));
                    if(t){

                        Toast toast = Toast.makeText(G.context, G.context.getResources().getString(R.string.this_product_is_available_in_the_shopping_cart), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();

                    }else{
                        // Stock is tested again at click time; with count 0, a fixed message is
                        // shown instead of the dialog.
                        if(itemProducts.count > 0){
                            ListProductActivity.dialogAddToCard(itemProducts);
                        }else{
                            ShowMessage.show("این محصول تمام شده است");
                        }
                    }
                }else{
                    ShowMessage.show(G.context.getResources().getString(R.string.please_connect_to_the_internet));
                }


            }
        });


        holder.txtTitleListProduct.setText(itemProducts.name + "");

        holder.txtDesListProduct.setText("" + itemProducts.description);


        if (itemProducts.off_price == itemProducts.price) {
            holder.txtOffPriceListProduct.setVisibility(View.GONE);
        }


        // With stock and ReadStatusCount false, the configured available text is shown. With
        // ReadStatusCount true, the stock label is followed by the count, so count 7 appends 7.
        // With a count of 0 or less, the not-available text appears.
        if (itemProducts.count > 0) {
            if (!SharedPanel.ReadStatusCount()) {
                holder.txtCountListProduct.setText("" + MySettings.ProductAvailableText);

            } else {
                holder.txtCountListProduct.setText(G.context.getResources().getString(R.string.stock) + itemProducts.count);
            }
        } else {
            holder.txtCountListProduct.setText("" + MySettings.ProductNotAvailableTex);
        }

        // Rate shows only when it is positive and showRate is enabled; a rate of 0 hides the view
        // even when showRate is on.
        if (itemProducts.rate > 0 & MySettings.showRate) {
            holder.txtRateListProduct.setVisibility(View.VISIBLE);
            holder.txtRateListProduct.setText(G.context.getResources().getString(R.string.rate) + itemProducts.rate);
        } else {
            holder.txtRateListProduct.setVisibility(View.GONE);
        }


        // PicType chooses how the picture is scaled: 0 stretches to fill, 1 crops to fill, 2 fits
        // inside, and any other value falls back to cropping.
        switch (PicType.getType()) {
            case 0:
                holder.imgListProduct.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 1:
                holder.imgListProduct.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 2:
                holder.imgListProduct.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                holder.imgListProduct.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
        }

        // G.options supplies the loader's display settings, and animateFirstListener adds the
        // fade-in once the bitmap arrives.
        ImageLoader.getInstance()
                .displayImage(itemProducts.pic_link, holder.imgListProduct, G.options, animateFirstListener);

        // This runs on every row bind, so CustomProgress.Stop is reached as soon as the list draws
        // its first row.
        CustomProgress.Stop();



        //forbid
        if(itemProducts.forbid){
            // A forbidden product shows the configured text instead of any price, and the
            // discount view is hidden.
            holder.txtPriceListProduct.setText("" + MySettings.ForbidPriceText);
            holder.txtPriceListProduct.setVisibility(View.VISIBLE);
            holder.txtOffPriceListProduct.setVisibility(View.GONE);
        }else {

            // check offPrice
            if (itemProducts.off_price != itemProducts.price) {
                holder.txtOffPriceListProduct.setVisibility(View.VISIBLE);
                // When the two prices differ, the secondary view shows price struck through and
                // the main view shows off_price, each formatted by G.setNumberDecimal and followed
                // by the currency unit. For example, price 120000 and off_price 100000 put 120000
                // in the struck view and 100000 in the main one.
                holder.txtOffPriceListProduct.setText("" + G.setNumberDecimal(Double.parseDouble(itemProducts.price + "")) + " " + Utils.currencyUnit());
                // The strike-through flag is OR-ed in and never cleared. Every path that does not
                // set this view's text here hides the view.
                holder.txtOffPriceListProduct.setPaintFlags(holder.txtOffPriceListProduct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtPriceListProduct.setText("" + G.setNumberDecimal(Double.parseDouble(itemProducts.off_price + "")) + " " + Utils.currencyUnit());

            } else {
                holder.txtOffPriceListProduct.setVisibility(View.GONE);
                holder.txtPriceListProduct.setText("" + G.setNumberDecimal(Double.parseDouble(itemProducts.price + "")) + " " + Utils.currencyUnit());
            }


            // check price Products
            if (MySettings.showPrice && itemProducts.count >= 1) {
                holder.txtPriceListProduct.setVisibility(View.VISIBLE);
            } else {
                holder.txtPriceListProduct.setVisibility(View.GONE);
                holder.txtOffPriceListProduct.setVisibility(View.GONE);
            }

            // A discount shows both prices only while showPrice is on and the product is in stock,
            // as the block above decides.
            if (itemProducts.off_price != itemProducts.price && MySettings.showPrice && itemProducts.count >= 1) {
                holder.txtPriceListProduct.setVisibility(View.VISIBLE);
                holder.txtOffPriceListProduct.setVisibility(View.VISIBLE);
            }

        }

        return view;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder {
        TextView txtTitleListProduct;
        ImageView imgListProduct;
        TextView txtPriceListProduct;
        TextView txtRateListProduct;
        TextView txtDesListProduct;
        TextView txtOffPriceListProduct;
        ImageView imgAddShoppingcart;
        TextView txtCountListProduct;
    }


    /**
     * Fades a bitmap in over 500 ms the first time its URI finishes loading. Later loads of the
     * same URI, such as when a row scrolls back into view, appear without the animation.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record of URIs already faded in is shared by every listener of this
         * class. The synchronized wrapper guards each contains and add call on its own.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap gives nothing to animate, and its URI is not recorded, so a later
            // successful load still fades in.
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

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
