/*
 * Renders each entry of the shared G.Pins cart list as a review row showing name, unit price, line
 * total, size and an out-of-stock note, and loads the product picture through the universal image
 * loader. The static DialogInfo confirmation dialog removes the cart item at a given position. It
 * lowers the G.iBadge counter and the action-bar badges, removes the entry at that index from both
 * G.item_shopping_cart and G.Pins, and rewrites the persisted "Cart<n>" entries through
 * SharedPanel. It then rebuilds ShoppingCartActivity's list adapter and total, so both lists must
 * stay index-aligned with each other and with G.iBadge.
 */
package ir.eltevan.app.chidane.adapter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.activity.ShoppingCartActivity;
import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.CalculateTotalPrice;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.ItemShoppingCart;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

/**
 * Backs the cart review list with the shared G.Pins list, so row positions are indexes into it.
 */
public class AdapterReviewProduct extends BaseAdapter {

    /**
     * Caches a row's child views on the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView txtNameListShopping, txtPriceItemListShopping, txtSizeListShoppingCart, txtPriceReview, txtCountReview,
                txtShowCountItemCart, txtNotAvailable;
        ImageView imgImageListShoppingCart, imgAddCountShoppingCart, imgSubtractionCountShoppingCart;
        LinearLayout lnrAddCountItemListShopping, lnrSizeItemListShoppingCart, lnrCountListShopping;
    }

    private LayoutInflater inflater = LayoutInflater.from(G.context);

    /**
     * One listener per adapter, but its record of displayed URIs is static, so fade-in history is
     * shared by every instance and row.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Rounded corners of radius 5 and memory plus disk caching; the logo drawable stands in while
     * loading, for an empty URI and after a failed load.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.ic_logo)
            .showImageForEmptyUri(R.drawable.ic_logo)
            .showImageOnFail(R.drawable.ic_logo)
            .displayer(new RoundedBitmapDisplayer(5))
            .build();

    /**
     * Every construction stops the progress indicator, including the adapters DialogInfo creates
     * after a removal.
     */
    public AdapterReviewProduct() {
        CustomProgress.Stop();
    }

    @Override
    public int getCount() {
        // The count follows G.Pins directly, so list changes appear only after
        // notifyDataSetChanged or a new adapter.
        return G.Pins.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the cart item; callers read G.Pins themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The ID equals the position, so it shifts when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // A holder is built only for a freshly inflated row; a recycled row brings its holder back
        // through the tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_list_review_cart, parent, false);

            holder = new ViewHolder();
            holder.txtNameListShopping = (TextView) view.findViewById(R.id.txtNameListShopping);
            holder.txtSizeListShoppingCart = (TextView) view.findViewById(R.id.txtSizeListShoppingCart);
            holder.txtPriceItemListShopping = (TextView) view.findViewById(R.id.txtPriceItemListShopping);
            holder.txtShowCountItemCart = (TextView) view.findViewById(R.id.txtShowCountItemCart);
            holder.txtPriceReview = (TextView) view.findViewById(R.id.txtPriceReview);
            holder.txtCountReview = (TextView) view.findViewById(R.id.txtCountReview);
            holder.txtNotAvailable = (TextView) view.findViewById(R.id.txtNotAvailable);

            holder.imgImageListShoppingCart = (ImageView) view.findViewById(R.id.imgImageListShoppingCart);
            holder.imgSubtractionCountShoppingCart = (ImageView) view.findViewById(R.id.imgSubtractionCountShoppingCart);
            holder.imgAddCountShoppingCart = (ImageView) view.findViewById(R.id.imgAddCountShoppingCart);

            holder.lnrAddCountItemListShopping = (LinearLayout) view.findViewById(R.id.lnrAddCountItemListShopping);
            holder.lnrSizeItemListShoppingCart = (LinearLayout) view.findViewById(R.id.lnrSizeItemListShoppingCart);
            holder.lnrCountListShopping = (LinearLayout) view.findViewById(R.id.lnrCountListShopping);

            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();


        OrderProductPin p = G.Pins.get(position);

        if (p != null) {
            holder.txtNameListShopping.setText(p.ProductName);

            // The line total is Price times Count, turned into a string, parsed as a double and
            // formatted; for example Price 1500 and Count 2 give 3000 plus the currency unit.
            holder.txtPriceItemListShopping.setText(G.setNumberDecimal(Double.parseDouble("" + (p.Price * p.Count))) + " " + Utils.currencyUnit());
            holder.txtPriceReview.setText(G.setNumberDecimal(Double.parseDouble("" + (p.Price))) + " " + Utils.currencyUnit());
            holder.txtCountReview.setText("" + p.Count);
        }

        // Visibility is set in both branches because a recycled row keeps the state of the item it
        // showed before.
        if (!Utils.isNullOrWhitespace(p.SizeName)) {
            holder.lnrSizeItemListShoppingCart.setVisibility(View.VISIBLE);
            holder.txtSizeListShoppingCart.setText(p.SizeName);
        } else {
            holder.lnrSizeItemListShoppingCart.setVisibility(View.GONE);
        }

        // A MaxCount of 0 or below hides the add-count controls and shows the not-available label
        // in their place.
        if (p.MaxCount <= 0) {
            holder.lnrAddCountItemListShopping.setVisibility(View.GONE);
            holder.txtNotAvailable.setVisibility(View.VISIBLE);
        } else {
            holder.lnrAddCountItemListShopping.setVisibility(View.VISIBLE);
            holder.txtNotAvailable.setVisibility(View.GONE);
        }

        // The count editor section is hidden on every bind, so counts cannot be changed from this
        // review list.
        holder.lnrCountListShopping.setVisibility(View.GONE);

        holder.txtShowCountItemCart.setText("" + p.Count);

        // The image is requested for this row's ImageView, so a recycled row is retargeted to the
        // new item's picture.
        ImageLoader.getInstance().displayImage(p.PicLink, holder.imgImageListShoppingCart, options, animateFirstListener);

        return view;
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading, and skips null
     * bitmaps. URIs stay in a static synchronized list for the life of the process, so later
     * displays of the same picture appear without animation.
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
     * The position must be a valid index into both G.item_shopping_cart and G.Pins, because Yes
     * removes from each at that index.
     */
    public static void DialogInfo(final int position) {
        final Dialog Dialoginfo = new Dialog(G.currentActivity);
        // Android requires requestFeature before setContentView, so the title bar has to be
        // dropped first.
        Dialoginfo.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Dialoginfo.setContentView(R.layout.dialog_add_to_card);
        Dialoginfo.setCancelable(true);
        Window window = Dialoginfo.getWindow();
        // A transparent window background lets only the layout's own shape show.
        Dialoginfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        final LinearLayout lnrMainDialogInfo = (LinearLayout) Dialoginfo.findViewById(R.id.lnrMainDialogInfo);

        Button btnNoDialogInfo = (Button) Dialoginfo.findViewById(R.id.btnNoDialogInfo);
        Button btnYesDialogInfo = (Button) Dialoginfo.findViewById(R.id.btnYesDialogInfo);

        TextView txtTitleDialogInfo = (TextView) Dialoginfo.findViewById(R.id.txtTitleDialogInfo);
        txtTitleDialogInfo.setText("آیا این محصول از سبد خرید حذف شود؟");

        new ScaleInAnimation(lnrMainDialogInfo).animate();

        btnNoDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explode animation starts at once, and dismissal is delayed 500 ms so it can
                // play before the dialog disappears.
                new ExplodeAnimation(lnrMainDialogInfo).animate();

                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dialoginfo.dismiss();
                    }
                }, 500);
            }
        });

        btnYesDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For the last item, G.iBadge of 1, the badges are hidden rather than decremented
                // to zero; otherwise both are decremented and re-shown. badgeGray is null-checked,
                // badge is not.
                if (G.iBadge == 1) {
                    if (SetActionBar.badgeGray != null) {
                        SetActionBar.badgeGray.hide();
                    }

                    SetActionBar.badge.hide();

                    G.iBadge--;
                } else {
                    G.iBadge--;
                    SetActionBar.badge.increment(-1);
                    SetActionBar.badge.show();

                    if(SetActionBar.badgeGray != null){
                        SetActionBar.badgeGray.increment(-1);
                        SetActionBar.badgeGray.show();
                    }
                }

                // Removing at the same index from both lists keeps them aligned for later
                // positions.
                G.item_shopping_cart.remove(position);
                G.Pins.remove(position);
                // Persisted keys are one-based, so position 0 clears "Cart1".
                int po = position + 1;
                StringBuilder p = new StringBuilder("Cart" + po);
                SharedPanel.Clear("" + p.toString().trim());
                SharedPanel.writeCountShoppingCart("" + G.iBadge);

                // Rewrites Cart1 to CartN with the ids of the remaining items in order. For
                // example, with three items and position 0 removed, G.iBadge becomes 2, and Cart1
                // and Cart2 get the former second and third ids. The loop needs at least G.iBadge
                // entries in G.item_shopping_cart.
                for (int i = 1; i <= G.iBadge; i++) {
                    ItemShoppingCart items = G.item_shopping_cart.get(i - 1);

                    SharedPanel.Write("Cart" + i, "Id", "" + items.id);
                }

                ShoppingCartActivity.count = G.iBadge;
                // Unlike the key cleared above, this call receives the zero-based position.
                SharedPanel.removeCountItemCartShoppin(position);

                // Refresh the ListView CartShopping
                new AdapterReviewProduct().notifyDataSetChanged();
                // A new adapter rebuilds the rows from the shorter G.Pins, and its constructor
                // also stops the progress indicator.
                ShoppingCartActivity.lstShoppingCart.setAdapter(new AdapterReviewProduct());

                // The instance is discarded, so any recalculation happens inside its constructor.
                new CalculateTotalPrice();

                new ExplodeAnimation(lnrMainDialogInfo).animate();

                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dialoginfo.dismiss();
                    }
                }, 500);
            }
        });

        Dialoginfo.show();
    }

}
