/*
 * Binds each product in the shared G.item_products list to a row of a vertical list, reusing
 * recycled row views. getCount and getView both read that global list, so it must not change size
 * between the count and the getView calls that follow. getView looks up the row's child views
 * through a ViewHolder kept in the view tag, then sets the add-to-cart shortcut, texts, stock
 * label, rating, image scaling, picture and prices from the product and the MySettings flags.
 * Pictures load through the ImageLoader singleton with G.options, and AnimateFirstDisplayListener
 * fades a URI in only on its first completed load.
 */
package ir.eltevan.app.chidane.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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

public class AdapterListProducts extends BaseAdapter {

    /**
     * Created once from G.context and used only when a row has no recycled view.
     */
    private LayoutInflater inflater;
    /**
     * Memory and disk caching, EXIF orientation, the logo for the loading, empty and failed
     * states, and corners rounded with radius 5.
     */
    private DisplayImageOptions options;

    /**
     * One listener serves every row of this adapter; its record of shown URIs is static.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public AdapterListProducts() {
        inflater = LayoutInflater.from(G.context);

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(5)).build();

    }

    @Override
    public int getCount() {
        // An empty list gives zero rows, so getView is never called.
        return G.item_products.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the product; callers index G.item_products themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            // attachToRoot is false because the list view attaches the row itself.
            convertView = inflater.inflate(R.layout.item_list_product, parent, false);

            holder = new ViewHolder();
            holder.txtTitleListProduct = (TextView) convertView.findViewById(R.id.txtTitleListProduct);
            holder.imgListProduct = (ImageView) convertView.findViewById(R.id.imgListProduct);
            holder.imgAddShoppingcart = (ImageView) convertView.findViewById(R.id.imgAddShoppingcart);
            holder.txtPriceListProduct = (TextView) convertView.findViewById(R.id.txtPriceListProduct);
            holder.txtDesListProduct = (TextView) convertView.findViewById(R.id.txtDesListProduct);
            holder.txtOffPriceListProduct = (TextView)    convertView.findViewById(R.id.txtOffPriceListProduct);
            holder.txtRateListProduct = (TextView) convertView.findViewById(R.id.txtRateListProduct);
            holder.txtCountListProduct = (TextView) convertView.findViewById(R.id.txtCountListProduct);

            // The holder rides on the view so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ItemProducts itemProducts = G.item_products.get(position);
        // Every branch sets a visibility, so a recycled row never keeps the previous product's
        // state. With the setting on, count 3, stuff false and forbid false give VISIBLE; count 0
        // gives GONE.
        if (MySettings.showShourtcutAddProduct)
            if (itemProducts.count > 0 && !itemProducts.stuff && !itemProducts.forbid)
                holder.imgAddShoppingcart.setVisibility(View.VISIBLE);
            else
                holder.imgAddShoppingcart.setVisibility(View.GONE);
        else
            holder.imgAddShoppingcart.setVisibility(View.GONE);

        // A new listener replaces the recycled one on each bind, so the captured itemProducts is
        // always this row's product. Offline shows the connect message, a product already in the
        // cart shows a centred long toast, otherwise stock decides between the add dialog and a
        // fixed message.
        holder.imgAddShoppingcart.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            if (G.checkOnlineState()) {
                // Only the product id is filled in; the other four arguments are zero.
                if (SingleProductActivity.CheckItemCart(new OrderProductPin(itemProducts.id, 0, 0, 0, 0))) {
                    Toast toast = Toast.makeText(G.context, G.context.getResources().getString(R.string.this_product_is_available_in_the_shopping_cart), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Stock is read when the click happens, not when the row was bound.
                    if (itemProducts.count > 0)
                        ListProductActivity.dialogAddToCard(itemProducts);
                    else
                        ShowMessage.show("این محصول تمام شده است");
                }
            } else {
                ShowMessage.show(G.context.getResources().getString(R.string.please_connect_to_the_internet));
            }

        } });

        // Concatenating with "" turns the field into text; a null field shows as "null".
        holder.txtTitleListProduct.setText(itemProducts.name + "");
        holder.txtDesListProduct.setText(itemProducts.description + "");

        // In stock with the count status off shows the generic available text; with it on, the
        // stock label plus the number, such as the label followed by 7. A count of 0 or less shows
        // the not-available text.
        if (itemProducts.count > 0){
            if(!SharedPanel.ReadStatusCount()) {
                holder.txtCountListProduct.setText(MySettings.ProductAvailableText + "");
            }else{
                holder.txtCountListProduct.setText(G.context.getResources().getString(R.string.stock) + itemProducts.count);
            }
        }else
            holder.txtCountListProduct.setText(MySettings.ProductNotAvailableTex + "");

        // Shown only when the rate is above zero and rating display is on; otherwise GONE, so it
        // takes no space.
        if (itemProducts.rate > 0 & MySettings.showRate) {
            holder.txtRateListProduct.setVisibility(View.VISIBLE);
            holder.txtRateListProduct.setText(G.context.getResources().getString(R.string.rate) + itemProducts.rate);
        } else {
            holder.txtRateListProduct.setVisibility(View.GONE);
        }

        // Set on every bind because a recycled view keeps its last scale type. Type 2 gives
        // CENTER_INSIDE; 1 and any unknown value give CENTER_CROP.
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
        Log.d("PRO_URL", "getView: "+itemProducts.pic_link);

        // Rows with a blank link, or the placeholder URL compared case-insensitively, skip
        // loading. The image view is reset to the logo in that case, so a recycled row does not
        // keep the previous product's picture.
        if(!TextUtils.isEmpty(itemProducts.pic_link.trim()) && !itemProducts.pic_link.toLowerCase().equals("http://shop.example/null")){
            ImageLoader.getInstance().displayImage(itemProducts.pic_link, holder.imgListProduct, G.options, animateFirstListener);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.imgListProduct);
            holder.imgListProduct.setImageResource(R.drawable.ic_logo);
        }

        // Runs on every row bind, not once per load.
        CustomProgress.Stop();

        // A forbid product shows only the configured text in the price field; the strike-through
        // field is hidden.
        if (itemProducts.forbid) {
            // Concatenating with "" keeps a null setting from reaching setText.
            holder.txtPriceListProduct.setText(MySettings.ForbidPriceText + "");
            holder.txtPriceListProduct.setVisibility(View.VISIBLE);
            holder.txtOffPriceListProduct.setVisibility(View.GONE);
        } else {
            // When the prices differ, the list price goes struck through in the second field and
            // off_price becomes the main price. For price 1200 and off_price 1000 the row shows
            // struck "1200" and "1000", each followed by the currency unit.
            if (itemProducts.off_price != itemProducts.price) {
                holder.txtOffPriceListProduct.setVisibility(View.VISIBLE);
                holder.txtOffPriceListProduct.setText(G.setNumberDecimal(Double.parseDouble(itemProducts.price + "")) + " " + Utils.currencyUnit());
                // The strike flag is added and never cleared; this field is only visible for
                // discounted items.
                holder.txtOffPriceListProduct.setPaintFlags(holder.txtOffPriceListProduct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtPriceListProduct.setText(G.setNumberDecimal(Double.parseDouble(itemProducts.off_price + "")) + " " + Utils.currencyUnit());
            } else {
                holder.txtOffPriceListProduct.setVisibility(View.GONE);
                holder.txtPriceListProduct.setText(G.setNumberDecimal(Double.parseDouble(itemProducts.price + "")) + " " + Utils.currencyUnit());
            }
            // Prices need both the showPrice setting and at least one in stock; otherwise both
            // price fields are hidden.
            if (MySettings.showPrice && itemProducts.count >= 1)
                holder.txtPriceListProduct.setVisibility(View.VISIBLE);
            else {
                holder.txtPriceListProduct.setVisibility(View.GONE);
                holder.txtOffPriceListProduct.setVisibility(View.GONE);
            }

            // For discounted items with the price shown, both prices are visible; the hiding step
            // above still holds when the setting is off or stock is zero.
            if (itemProducts.off_price != itemProducts.price && MySettings.showPrice && itemProducts.count >= 1) {
                holder.txtPriceListProduct.setVisibility(View.VISIBLE);
                holder.txtOffPriceListProduct.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Child views of one row, found once when the row is inflated.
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
     * A fade runs only the first time a URI finishes loading; later loads of the same URI, such as
     * after scrolling back, appear without animation.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by all instances of this listener class and lasts for the
         * process; entries are never removed, so it grows by one per distinct URI.
         */
        static final  List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load gives a null bitmap and nothing is recorded, so a later successful
            // load still fades.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // A duration of 1 ms makes the fade practically instant.
                    FadeInBitmapDisplayer.animate(imageView, 1);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
