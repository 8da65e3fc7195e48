/*
 * Fills one list row per entry of the shared G.item_boughts list with the item's name, unit price,
 * line total, count, optional size, color, company and latin name, and an image loaded through
 * Universal Image Loader. getCount and getView both read that same shared list, so a position
 * passed to getView must still be inside the list's current size. Flags in MySettings decide which
 * blocks appear, and every block's visibility is set in both directions because rows are recycled.
 * Constructing the adapter also stops the CustomProgress indicator.
 */
package ir.eltevan.app.chidane.adapter;

import android.graphics.Bitmap;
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

import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.ItemBought;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterBought extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * One listener is shared by all rows. Its static URI list makes the fade-in play once per
     * distinct image URI for the life of the process, not once per row.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public AdapterBought() {
        inflater = LayoutInflater.from(G.context);

        // Building the adapter is taken as the point where data is ready, so the progress shown
        // while loading is stopped here.
        CustomProgress.Stop();
    }


    @Override
    public int getCount() {
        return G.item_boughts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ItemBought, so callers must index G.item_boughts
        // themselves to get the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its child views are cached
        // in a ViewHolder tag so later binds skip the findViewById lookups.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_list_review_cart, parent, false);
            holder = new ViewHolder();

            holder.llLatinName = (LinearLayout) convertView.findViewById(R.id.llLatinName);
            holder.latinName = (TextView) convertView.findViewById(R.id.latinName);
            holder.llTotalPrice = (LinearLayout) convertView.findViewById(R.id.llTotalPrice);
            holder.llPrice = (LinearLayout) convertView.findViewById(R.id.llPrice);
            holder.txtNameListShopping = (TextView) convertView.findViewById(R.id.txtNameListShopping);
            holder.txtSizeListShoppingCart = (TextView) convertView.findViewById(R.id.txtSizeListShoppingCart);
            holder.txtColorListShoppingCart = (TextView) convertView.findViewById(R.id.txtColorListShoppingCart);
            holder.txtCompanyListShoppingCart = (TextView) convertView.findViewById(R.id.txtCompanyListShoppingCart);
            holder.txtPriceItemListShopping = (TextView) convertView.findViewById(R.id.txtPriceItemListShopping);
            holder.txtShowCountItemCart = (TextView) convertView.findViewById(R.id.txtShowCountItemCart);
            holder.txtPriceReview = (TextView) convertView.findViewById(R.id.txtPriceReview);
            holder.txtCountReview = (TextView) convertView.findViewById(R.id.txtCountReview);
            holder.txtNotAvailable = (TextView) convertView.findViewById(R.id.txtNotAvailable);
            holder.imgImageListShoppingCart = (ImageView) convertView.findViewById(R.id.imgImageListShoppingCart);
            holder.imgSubtractionCountShoppingCart =  (ImageView) convertView.findViewById(R.id.imgSubtractionCountShoppingCart);
            holder.imgAddCountShoppingCart =  (ImageView) convertView.findViewById(R.id.imgAddCountShoppingCart);
            holder.lnrAddCountItemListShopping = (LinearLayout) convertView.findViewById(R.id.lnrAddCountItemListShopping);
            holder.lnrSizeItemListShoppingCart =  (LinearLayout) convertView.findViewById(R.id.lnrSizeItemListShoppingCart);
            holder.lnrColorItemListShoppingCart =  (LinearLayout)convertView.findViewById(R.id.lnrColorItemListShoppingCart);
            holder.lnrCompanyItemListShoppingCart = (LinearLayout) convertView.findViewById(R.id.lnrCompanyItemListShoppingCart);
            holder.lnrCountListShopping =  (LinearLayout) convertView.findViewById(R.id.lnrCountListShopping);
            convertView.setTag(holder);
        }


        else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Both branches set visibility explicitly; otherwise a recycled row would keep whatever
        // state its previous item left.
        if (MySettings.HideOrderDetailDelivery) {
            holder.llTotalPrice.setVisibility(View.GONE);
            holder.llPrice.setVisibility(View.GONE);
        } else {
            holder.llTotalPrice.setVisibility(View.VISIBLE);
            holder.llPrice.setVisibility(View.VISIBLE);
        }


        // Reads the same shared list that getCount sizes, so the list must not shrink between the
        // count and the row requests.
        ItemBought item = G.item_boughts.get(position);

        if (MySettings.ShowLatinNameDelivery) {
            holder.llLatinName.setVisibility(View.VISIBLE);
            holder.latinName.setText(item.latinName);
        } else {
            holder.llLatinName.setVisibility(View.GONE);
        }

        holder.txtNameListShopping.setText(item.name);
        // The line total is price times count, turned into text and parsed back to a double before
        // formatting. For example, price 12000 and count 3 give 36000 followed by the currency
        // unit; the next line formats the unit price alone.
        holder.txtPriceItemListShopping.setText(G.setNumberDecimal(Double.parseDouble(item.price * item.count + "")) + " " + Utils.currencyUnit());
        holder.txtPriceReview.setText(G.setNumberDecimal(Double.parseDouble(item.price + "")) + " " + Utils.currencyUnit());
        holder.txtCountReview.setText(item.count + "");

        // Size, color and company each follow the same rule: the section is hidden when the value
        // is null or whitespace-only, and otherwise shown with the value.
        if(!Utils.isNullOrWhitespace(item.size_name))
        {
            holder.lnrSizeItemListShoppingCart.setVisibility(View.VISIBLE);
            holder.txtSizeListShoppingCart.setText( item.size_name);
        }
        else
        {
            holder.lnrSizeItemListShoppingCart.setVisibility(View.GONE);
        }

        if(!Utils.isNullOrWhitespace(item.colorName))
        {
            holder.lnrColorItemListShoppingCart.setVisibility(View.VISIBLE);
            holder.txtColorListShoppingCart.setText( item.colorName);
        }
        else
        {
            holder.lnrColorItemListShoppingCart.setVisibility(View.GONE);
        }

        if(!Utils.isNullOrWhitespace(item.companyName))
        {
            holder.lnrCompanyItemListShoppingCart.setVisibility(View.VISIBLE);
            holder.txtCompanyListShoppingCart.setText( item.companyName);
        }
        else
        {
            holder.lnrCompanyItemListShoppingCart.setVisibility(View.GONE);
        }


            // The count-editing block is hidden on every bind, while the cart count text is still
            // filled from SharedPanel by row position rather than from the item.
            holder.lnrCountListShopping.setVisibility(View.GONE);
            holder.txtShowCountItemCart.setText(SharedPanel.readCountItemCartShoppin(position) + "");

        // G.options controls caching and placeholders, and animateFirstListener adds the
        // first-time fade.
        ImageLoader.getInstance().displayImage(item.pic_link, holder.imgImageListShoppingCart, G.options, animateFirstListener);

        return convertView;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading with a bitmap. Later
     * loads of the same URI, in any row, appear without animation. The synchronized static list
     * grows by one entry per distinct URI.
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
     * Holds one row's child views, found once at inflation and reused on every rebind of that row.
     */
    class ViewHolder {
        LinearLayout llLatinName, llTotalPrice, llPrice, lnrAddCountItemListShopping, lnrCountListShopping, lnrSizeItemListShoppingCart;
        public LinearLayout lnrColorItemListShoppingCart, lnrCompanyItemListShoppingCart;
        TextView latinName, txtNameListShopping, txtPriceItemListShopping, txtPriceReview, txtCountReview, txtShowCountItemCart, txtNotAvailable, txtSizeListShoppingCart;
        public TextView txtColorListShoppingCart, txtCompanyListShoppingCart;
        ImageView imgSubtractionCountShoppingCart, imgImageListShoppingCart, imgAddCountShoppingCart;


    }

}
