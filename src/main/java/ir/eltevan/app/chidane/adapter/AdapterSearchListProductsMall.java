/*
 * Renders the mall-wide product search results held in G.item_search_list_products_mall as rows
 * with name, description, shop name, rating, stock text and prices. When off_price differs from
 * price, the original price is shown struck through next to the discounted one. Price visibility
 * depends on a price of -1, MySettings.showPrice and the stock count, while the stock text depends
 * on SharedPanel.ReadStatusCount. Tapping a row writes the product's shop id to Urls.SHOP_ID,
 * constructs G, and opens SingleProductActivity with product and shop extras.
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
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemSearchListProductsMall;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

/**
 * Reads the shared search result list directly, so a position indexes
 * G.item_search_list_products_mall, and getItem and getItemId both return the position itself.
 */
public class AdapterSearchListProductsMall extends BaseAdapter {

    /**
     * Caches the row views on the row's tag so recycled rows reuse them.
     */
    class ViewHolder {
        TextView txtTitleListProduct, txtPriceListProduct, txtOffPriceListProduct, txtDesListProduct,
                txtRateListProduct, txtCountListProduct, txtShopNameItemListProducts;
        ImageView imgListProduct;
        LinearLayout lnrRateAndOffPrice;
    }

    private LayoutInflater inflater = LayoutInflater.from(G.context);

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.ic_logo)
            .showImageForEmptyUri(R.drawable.ic_logo)
            .showImageOnFail(R.drawable.ic_logo)
            .displayer(new RoundedBitmapDisplayer(5))
            .build();

    @Override
    public int getCount() {
        return G.item_search_list_products_mall.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (convertView == null) {
            view = inflater.inflate(R.layout.item_search_mall_products, parent, false);

            holder = new ViewHolder();

            holder.txtTitleListProduct = (TextView) view.findViewById(R.id.txtTitleListProduct);
            holder.imgListProduct = (ImageView) view.findViewById(R.id.imgListProduct);
            holder.txtPriceListProduct = (TextView) view.findViewById(R.id.txtPriceListProduct);
            holder.txtDesListProduct = (TextView) view.findViewById(R.id.txtDesListProduct);
            holder.txtOffPriceListProduct = (TextView) view.findViewById(R.id.txtOffPriceListProduct);
            holder.txtRateListProduct = (TextView) view.findViewById(R.id.txtRateListProduct);
            holder.txtCountListProduct = (TextView) view.findViewById(R.id.txtCountListProduct);
            holder.txtShopNameItemListProducts = (TextView) view.findViewById(R.id.txtShopNameItemListProducts);
            holder.lnrRateAndOffPrice = (LinearLayout) view.findViewById(R.id.lnrRateAndOffPrice);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // Declared final so the click listener below captures this row's item.
        final ItemSearchListProductsMall itemProducts = G.item_search_list_products_mall.get(position);

        holder.txtTitleListProduct.setText("" + itemProducts.name);
        holder.txtDesListProduct.setText("" + itemProducts.description);
        // The shop name is made visible on every bind, since search results can come from
        // different shops.
        holder.txtShopNameItemListProducts.setVisibility(View.VISIBLE);
        holder.txtShopNameItemListProducts.setText("" + itemProducts.shop_name);


        // The rate and off-price container is hidden only when rate and off_price are both 0 or
        // below and off_price equals price. For example rate 0, price 0 and off_price 0 hide it,
        // while rate 0 with price and off_price both 2000 keep it, because off_price is above 0.
        if (itemProducts.rate <= 0 && itemProducts.off_price <= 0 && itemProducts.off_price == itemProducts.price) {
            holder.lnrRateAndOffPrice.setVisibility(View.GONE);
        } else {
            holder.lnrRateAndOffPrice.setVisibility(View.VISIBLE);
        }

        // For a discount, txtOffPriceListProduct shows the original price with a strikethrough and
        // txtPriceListProduct shows off_price. For example, price 5000 and off_price 4000 show
        // 5000 struck through and 4000.
        if (itemProducts.off_price != itemProducts.price) {
            holder.txtOffPriceListProduct.setVisibility(View.VISIBLE);

            holder.txtOffPriceListProduct.setText(G.setNumberDecimal(Double.parseDouble(itemProducts.price + "")) + " " +Utils.currencyUnit());
            // OR-ing adds the strikethrough flag while keeping the paint's other flags.
            holder.txtOffPriceListProduct.setPaintFlags(holder.txtOffPriceListProduct.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.txtPriceListProduct.setText(G.setNumberDecimal(Double.parseDouble(itemProducts.off_price + "")) + " " + Utils.currencyUnit());
        } else {
            holder.txtOffPriceListProduct.setVisibility(View.GONE);

            holder.txtPriceListProduct.setText(G.setNumberDecimal(Double.parseDouble(itemProducts.price + "")) + " " +Utils.currencyUnit());
        }

        // With stock, a false ReadStatusCount shows the generic available text, and a true one
        // shows the stock label followed by the count, such as 7. A count of 0 or below shows the
        // not-available text.
        if (itemProducts.count > 0) {
            // If 0 -> Can't See Stock
            if (!SharedPanel.ReadStatusCount()) {
                holder.txtCountListProduct.setText("" + MySettings.ProductAvailableText);
            } else
                holder.txtCountListProduct.setText(G.context.getResources().getString(R.string.stock) + itemProducts.count);
        } else
            holder.txtCountListProduct.setText("" + MySettings.ProductNotAvailableTex);

        if (itemProducts.rate > 0) {
            holder.txtRateListProduct.setVisibility(View.VISIBLE);
            holder.txtRateListProduct.setText(G.context.getResources().getString(R.string.rate) + itemProducts.rate);
        } else {
            holder.txtRateListProduct.setVisibility(View.GONE);
        }

        // PicType 0 maps to FIT_XY, 1 to CENTER_CROP and 2 to CENTER_INSIDE; any other value falls
        // back to CENTER_CROP.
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

        ImageLoader.getInstance().displayImage(itemProducts.pic_link, holder.imgListProduct, G.options, animateFirstListener);

        // The progress indicator is stopped on every row bind, so it closes once the first result
        // row is drawn.
        CustomProgress.Stop();

        //Hide Price
        if (itemProducts.price == -1) {
            // A price of -1 hides only the main price here; the off-price label keeps the
            // visibility chosen above.
            holder.txtPriceListProduct.setVisibility(View.GONE);
        } else {
            //if Show Price is on
            if (MySettings.showPrice && itemProducts.count >= 1) {
                holder.txtPriceListProduct.setVisibility(View.VISIBLE);
            } else {
                // With prices turned off in the settings or no stock, both price labels are
                // hidden, even if a discount showed one above.
                holder.txtPriceListProduct.setVisibility(View.GONE);
                holder.txtOffPriceListProduct.setVisibility(View.GONE);
            }

            // A discount shows both prices while the settings and stock show the price; -1 always
            // hides them.
            if (itemProducts.off_price != itemProducts.price && MySettings.showPrice && itemProducts.count >= 1) {
                holder.txtPriceListProduct.setVisibility(View.VISIBLE);
                holder.txtOffPriceListProduct.setVisibility(View.VISIBLE);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Global state is updated before the activity starts: the shop id goes into
                // Urls.SHOP_ID and a G instance is created and discarded.
                Urls.SHOP_ID = itemProducts.shop_id;
                new G();

                Intent intent = new Intent(G.context, SingleProductActivity.class);
                intent.putExtra("IdProduct", itemProducts.id);
                intent.putExtra("Type", 6);
                intent.putExtra("ShopId", itemProducts.shop_id);
                intent.putExtra("ShopName", itemProducts.shop_name);
                // A price of -1 sends Forbid false; any other price sends true.
                if (itemProducts.price == -1) {
                    intent.putExtra("Forbid", false);
                } else {
                    intent.putExtra("Forbid", true);
                }
                G.currentActivity.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Tracks first displays the same way, with its own static URI list, but the fade lasts 1 ms,
     * so images appear almost instantly.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
