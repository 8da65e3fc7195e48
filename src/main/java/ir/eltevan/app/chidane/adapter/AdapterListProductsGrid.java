/*
 * Binds each product in the shared G.item_products list to a grid cell, using the same holder
 * pattern, cart shortcut, stock, rating and scaling rules as the list adapter above. The off-price
 * field is hidden with INVISIBLE, which keeps its layout space, where the list version uses GONE.
 * Prices are set before the title and description, and a final check hides the off-price field
 * again whenever both prices are equal. Every product's pic_link goes to the ImageLoader singleton
 * with G.options, and first-time images fade in over 500 ms.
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

public class AdapterListProductsGrid extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * One listener serves every cell of this adapter; its record of shown URIs is static.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public AdapterListProductsGrid() {
        inflater = LayoutInflater.from(G.context);
    }

    @Override
    public int getCount() {
        // Cell count follows the global list; an empty list gives an empty grid.
        return G.item_products.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the product.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            // Grid cells use their own layout but the same child view ids as the list row.
            convertView = inflater.inflate(R.layout.item_list_product_grid, parent, false);
            holder = new ViewHolder();
            holder.txtTitleListProduct = (TextView) convertView.findViewById(R.id.txtTitleListProduct);
            holder.imgListProduct = (ImageView) convertView.findViewById(R.id.imgListProduct);
            holder.imgAddShoppingcart = (ImageView) convertView.findViewById(R.id.imgAddShoppingcart);
            holder.txtPriceListProduct = (TextView) convertView.findViewById(R.id.txtPriceListProduct);
            holder.txtDesListProduct = (TextView) convertView.findViewById(R.id.txtDesListProduct);
            holder.txtOffPriceListProduct = (TextView) convertView.findViewById(R.id.txtOffPriceListProduct);
            holder.txtRateListProduct = (TextView) convertView.findViewById(R.id.txtRateListProduct);
            holder.txtCountListProduct = (TextView) convertView.findViewById(R.id.txtCountListProduct);
            // Storing the holder lets recycled cells skip the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ItemProducts itemProducts = G.item_products.get(position);

        // All three branches set a visibility, so recycled cells never keep the previous state.
        if (MySettings.showShourtcutAddProduct)
            if (itemProducts.count > 0 && !itemProducts.stuff && !itemProducts.forbid)
                holder.imgAddShoppingcart.setVisibility(View.VISIBLE);
            else
                holder.imgAddShoppingcart.setVisibility(View.GONE);
        else
            holder.imgAddShoppingcart.setVisibility(View.GONE);

        // Rebound on every call so the click always acts on this cell's current product.
        holder.imgAddShoppingcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (G.checkOnlineState()) {
                    // Only the product id is set; the four remaining arguments are zero.
                    if (SingleProductActivity.CheckItemCart(new OrderProductPin(itemProducts.id, 0, 0, 0, 0))) {
                        Toast toast = Toast.makeText(G.context, G.context.getResources().getString(R.string.this_product_is_available_in_the_shopping_cart), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Stock is read at click time.
                        if (itemProducts.count > 0)
                            ListProductActivity.dialogAddToCard(itemProducts);
                        else
                            ShowMessage.show("این محصول تمام شده است");
                    }
                } else {
                    ShowMessage.show(G.context.getResources().getString(R.string.please_connect_to_the_internet));
                }

            }
        });

        // A forbid product shows only the configured text; INVISIBLE hides the struck price but
        // keeps its space.
        if (itemProducts.forbid) {
            holder.txtPriceListProduct.setText(MySettings.ForbidPriceText + "");
            holder.txtPriceListProduct.setVisibility(View.VISIBLE);
            holder.txtOffPriceListProduct.setVisibility(View.INVISIBLE);
        } else {
            // For price 500 and off_price 450 the cell shows struck "500" and "450" with the
            // currency unit; equal prices show the list price alone.
            if (itemProducts.off_price != itemProducts.price) {
                holder.txtOffPriceListProduct.setVisibility(View.VISIBLE);
                holder.txtOffPriceListProduct.setText(G.setNumberDecimal(Double.parseDouble(itemProducts.price + "")) + " " + Utils.currencyUnit());
                // The strike flag is added and never cleared, so a recycled field keeps it.
                holder.txtOffPriceListProduct.setPaintFlags(holder.txtOffPriceListProduct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtPriceListProduct.setText(G.setNumberDecimal(Double.parseDouble(itemProducts.off_price + "")) + " " + Utils.currencyUnit());
            } else {
                holder.txtOffPriceListProduct.setVisibility(View.INVISIBLE);
                holder.txtPriceListProduct.setText(G.setNumberDecimal(Double.parseDouble(itemProducts.price + "")) + " " + Utils.currencyUnit());
            }
            // Prices need showPrice and at least one in stock; otherwise the main price is GONE
            // and the off price INVISIBLE.
            if (MySettings.showPrice &&  itemProducts.count >= 1) {
                holder.txtPriceListProduct.setVisibility(View.VISIBLE);
            } else {
                holder.txtPriceListProduct.setVisibility(View.GONE);
                holder.txtOffPriceListProduct.setVisibility(View.INVISIBLE);
            }

            // Discounted items with the price shown show both prices; the hiding step above still
            // holds when the setting is off or stock is zero.
            if (itemProducts.off_price != itemProducts.price && MySettings.showPrice && itemProducts.count >= 1) {
                holder.txtPriceListProduct.setVisibility(View.VISIBLE);
                holder.txtOffPriceListProduct.setVisibility(View.VISIBLE);
            }
        }

        holder.txtTitleListProduct.setText(itemProducts.name + "");
        holder.txtDesListProduct.setText(itemProducts.description + "");

        // Applies whether or not the product is forbid, so equal prices always leave the off-price
        // field invisible.
        if (itemProducts.off_price == itemProducts.price)
            holder.txtOffPriceListProduct.setVisibility(View.INVISIBLE);

        // Count status off shows the generic available text, on shows the stock label plus the
        // number; zero stock shows the not-available text.
        if (itemProducts.count > 0){
            if(!SharedPanel.ReadStatusCount()) {
                holder.txtCountListProduct.setText(MySettings.ProductAvailableText + "");
            }else{
                holder.txtCountListProduct.setText(G.context.getResources().getString(R.string.stock) + itemProducts.count);
            }
        }else
            holder.txtCountListProduct.setText(MySettings.ProductNotAvailableTex + "");


        // Hidden with GONE unless the rate is positive and the rating setting is on.
        if (itemProducts.rate > 0 & MySettings.showRate) {
            holder.txtRateListProduct.setVisibility(View.VISIBLE);
            holder.txtRateListProduct.setText(G.context.getResources().getString(R.string.rate) + itemProducts.rate);
        } else {
            holder.txtRateListProduct.setVisibility(View.GONE);
        }

        // 0 gives FIT_XY, 2 CENTER_INSIDE, 1 or any other value CENTER_CROP; reset on each bind
        // for recycled cells.
        switch (PicType.getType()){
            case 0 :
                holder.imgListProduct.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 1 :
                holder.imgListProduct.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 2 :
                holder.imgListProduct.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                holder.imgListProduct.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
        }

        // Every pic_link is passed on, blank or not, with G.options deciding what shows while
        // loading or on failure.
        ImageLoader.getInstance().displayImage(itemProducts.pic_link, holder.imgListProduct, G.options, animateFirstListener);

        // Runs on every cell bind.
        CustomProgress.Stop();

        return convertView;
    }

    /**
     * Child views of one cell, found once at inflation.
     */
    static class ViewHolder {

        TextView txtTitleListProduct;
        ImageView imgListProduct;
        ImageView imgAddShoppingcart;
        TextView txtPriceListProduct;
        TextView txtRateListProduct;
        TextView txtDesListProduct;
        TextView txtOffPriceListProduct;
        TextView txtCountListProduct;
    }

    /**
     * Fades an image only the first time its URI completes loading.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and shared by every instance of this listener class; it only grows, by one entry
         * per distinct URI.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap records nothing, so a later successful load still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // A 500 ms fade, recorded so the same URI later appears at once.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


}
