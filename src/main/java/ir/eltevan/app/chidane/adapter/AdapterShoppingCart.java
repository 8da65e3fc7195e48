/*
 * Binds the cart items in the shared G.Pins list to rows that show name, price, description,
 * optional size, depot, color and company details, an image and a quantity control.
 * MySettings.showSpinner picks the quantity control on each bind: a spinner or an editable text
 * field. Both paths write the new count straight into the OrderProductPin and then ask
 * ShoppingCartActivity to recompute the card and request a review with the current discount code.
 * The text path uses the static fguid, set by a focus listener, to decide which row's edits are
 * applied. Deleting goes through a confirmation dialog that updates the badges, removes the pin,
 * persists the list and installs a fresh adapter.
 */
package ir.eltevan.app.chidane.adapter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.activity.ShoppingCartActivity;
import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterShoppingCart extends BaseAdapter {
    private static final String TAG = "tttt";
    /**
     * One listener serves every row's image load, so the fade-in runs once per image URI, tracked
     * in the listener's static list.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    int number;
    String my_var;
    String s;

    private LayoutInflater inflater;

    private DisplayImageOptions options;

    /**
     * Creating an adapter also stops the global CustomProgress indicator, so every new adapter
     * dismisses it, including the ones built after a deletion.
     */
    public AdapterShoppingCart() {

        CustomProgress.Stop();
        this.inflater = LayoutInflater.from(G.context);

        // Images are cached in memory and on disk and EXIF orientation is applied. The logo shows
        // while loading, for an empty link and on failure, and corners are rounded with radius 5.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
    }

    @Override
    public int getCount() {
        // Reads G.Pins on every call and keeps no copy of its own, so changes to that list appear
        // once the list view rebinds or gets a new adapter.
        return G.Pins.size();
    }

    @Override
    public Object getItem(int position) {
        return G.Pins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an item's id shifts when an item above it is removed.
        return position;
    }


    /**
     * Rows are recycled, so every bind must overwrite all item-dependent state, visibilities and
     * listeners included, or a reused view would keep the previous item's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder holder;
        // The child views are looked up only when a view is first inflated and are stored on its
        // tag; recycled views reuse that holder.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_list_shopping_cart, parent, false);
            holder = new ViewHolder();
            holder.txtNameListShopping = (TextView) view.findViewById(R.id.txtNameListShopping);
            holder.txtSizeListShoppingCart = (TextView) view.findViewById(R.id.txtSizeListShoppingCart);
            holder.txtColorListShoppingCart = (TextView) view.findViewById(R.id.txtColorListShoppingCart);
            holder.tvDepot = (TextView) view.findViewById(R.id.tvDepot);
            holder.txtCompanyListShoppingCart = (TextView) view.findViewById(R.id.txtCompanyListShoppingCart);
            holder.txtPriceItemListShopping = (TextView) view.findViewById(R.id.txtPriceItemListShopping);
            holder.txtIdListShopping = (TextView) view.findViewById(R.id.txtIdListShopping);
            holder.txtDescriptionListShopping = (TextView) view.findViewById(R.id.txtDescriptionListShopping);

            holder.txtShowCountItemCart = (EditText) view.findViewById(R.id.txtShowCountItemCart);
            holder.txtShowCountSizeItemCart = (EditText) view.findViewById(R.id.txtShowCountSizeItemCart);
            holder.txtDeleteItemShoppingCart = (TextView) view.findViewById(R.id.txtDeleteItemShoppingCart);

            holder.txtNotAvailable = (TextView) view.findViewById(R.id.txtNotAvailable);
            holder.txtNotAvailableSize = (TextView) view.findViewById(R.id.txtNotAvailableSize);

            holder.imgImageListShoppingCart = (ImageView) view.findViewById(R.id.imgImageListShoppingCart);
            holder.imgSubtractionCountShoppingCart = (ImageView) view.findViewById(R.id.imgSubtractionCountShoppingCart);
            holder.imgSubtractionCountSizeShoppingCart = (ImageView) view.findViewById(R.id.imgSubtractionCountSizeShoppingCart);
            holder.imgAddCountShoppingCart = (ImageView) view.findViewById(R.id.imgAddCountShoppingCart);
            holder.imgAddCountSizeShoppingCart = (ImageView) view.findViewById(R.id.imgAddCountSizeShoppingCart);

            holder.lnrAddCountItemListShopping = (LinearLayout) view.findViewById(R.id.lnrAddCountItemListShopping);
            holder.lnrAddCountSizeItemListShopping = (LinearLayout) view.findViewById(R.id.lnrAddCountSizeItemListShopping);
            holder.spinnerCount = (Spinner) view.findViewById(R.id.spinnerCount);

            holder.lnrSizeItemListShoppingCart = (LinearLayout) view.findViewById(R.id.lnrSizeItemListShoppingCart);
            holder.lnrColorItemListShoppingCart = (LinearLayout) view.findViewById(R.id.lnrColorItemListShoppingCart);
            holder.lnrCompanyItemListShoppingCart = (LinearLayout) view.findViewById(R.id.lnrCompanyItemListShoppingCart);
            holder.llDepot = (LinearLayout) view.findViewById(R.id.llDepot);

            holder.lnrCountListShopping = (LinearLayout) view.findViewById(R.id.lnrCountListShopping);
            holder.lnrCountSize = (LinearLayout) view.findViewById(R.id.lnrCountSize);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The choice is made again on each bind, so a recycled row follows the current setting
        // even if it was built under the other one.
        if(MySettings.showSpinner) {
            holder.spinnerCount.setVisibility(View.VISIBLE);
            holder.txtShowCountItemCart.setVisibility(View.GONE);
        }else {
            holder.spinnerCount.setVisibility(View.GONE);
            holder.txtShowCountItemCart.setVisibility(View.VISIBLE);
        }


        final OrderProductPin p = G.Pins.get(position);
        if (p != null) {
            holder.txtIdListShopping.setText(p.ProductId + "");
            holder.txtNameListShopping.setText(p.ProductName);
            // The price is turned into a string and parsed as a double for G.setNumberDecimal, and
            // the currency unit from Utils is appended after a space.
            holder.txtPriceItemListShopping.setText(G.setNumberDecimal(Double.parseDouble(p.Price + "")) + " " + Utils.currencyUnit());
            holder.txtDescriptionListShopping.setText(p.Description);
        }
        // Each optional detail block is set VISIBLE with its text, or GONE when the value is null
        // or whitespace. Both branches are needed because a recycled row keeps the previous item's
        // visibility.
        if (!Utils.isNullOrWhitespace(p.SizeName)) {
            holder.lnrSizeItemListShoppingCart.setVisibility(View.VISIBLE);
            holder.txtSizeListShoppingCart.setText(p.SizeName);
        } else {
            holder.lnrSizeItemListShoppingCart.setVisibility(View.GONE);
        }
        if (!Utils.isNullOrWhitespace(p.DepotName)) {
            holder.llDepot.setVisibility(View.VISIBLE);
            holder.tvDepot.setText(p.DepotName);
        } else {
            holder.llDepot.setVisibility(View.GONE);
        }
        if (!Utils.isNullOrWhitespace(p.ColorName)) {
            holder.lnrColorItemListShoppingCart.setVisibility(View.VISIBLE);
            holder.txtColorListShoppingCart.setText(p.ColorName);
        } else {
            holder.lnrColorItemListShoppingCart.setVisibility(View.GONE);
        }
        if (!Utils.isNullOrWhitespace(p.CompanyName)) {
            holder.lnrCompanyItemListShoppingCart.setVisibility(View.VISIBLE);
            holder.txtCompanyListShoppingCart.setText(p.CompanyName);
        } else {
            holder.lnrCompanyItemListShoppingCart.setVisibility(View.GONE);
        }

        // The row's current position is kept on the holder so the text and spinner listeners look up
        // the item that is bound now, not the one bound when the listener was added.
        holder.pos = position;

        if (!MySettings.showSpinner) {
            // Detaching first means the setText calls below run with no watcher attached, so
            // binding alone never reaches the cart update logic.
            if (holder.countWatcher != null) {
                holder.txtShowCountItemCart.removeTextChangedListener(holder.countWatcher);
            }
            holder.txtShowCountItemCart.setText(p.Count + "");
            // The item's guid is kept as the field's tag. The focus listener copies it into fguid,
            // and the watcher reads it back for comparison.
            holder.txtShowCountItemCart.setTag(p.guid);
            holder.txtShowCountSizeItemCart.setText(p.Count + "");

            // A new watcher is added each time the row is bound, after the one from the previous
            // binding is removed, and the guid check below limits it to the focused field.
            holder.countWatcher = new TextWatcher() {
                CharSequence before;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text is ignored, so clearing the field leaves the stored count
                    // unchanged until a digit is typed. Text that does not parse as an int, such
                    // as a number too large for int, is caught and only printed.
                    if (s.length() > 0) {
                        try {
                            if (!s.toString().equals(before)) {
                                String guid = (String) holder.txtShowCountItemCart.getTag();
                                // only the field that currently has focus updates its item
                                if(fguid==guid)
                                {
                                    OrderProductPin pin = G.Pins.get(holder.pos);

                                    final int num = Integer.parseInt(s.toString());

                                    Log.d(TAG, "num: "+num);
                                    Log.d(TAG, "guid: "+guid);
                                    Log.d(TAG, "fguid: "+fguid);
                                    Log.d(TAG, "count: "+pin.Count);
                                    Log.d(TAG, "pguid: "+pin.guid);
                                    // A value is stored only if it is from 1 to MaxCount and
                                    // differs from the current Count, so retyping the same number
                                    // does not trigger a recompute. Example: with MaxCount 4 and
                                    // Count 2, typing 3 sets Count to 3 and refreshes the card and
                                    // review.
                                    if (num <= pin.MaxCount && num >= 1) {
                                        if (pin.Count != num) {
                                            pin.Count = num;
                                            ShoppingCartActivity.initialiseCard();
                                            ShoppingCartActivity.getReview(InfoBuy.DISCOUNT_CODE, true);
                                        }
                                    } else {
                                        // Input out of range, including 0, shows the maximum stock
                                        // message and puts the stored count back. That setText
                                        // re-enters this watcher with the old count, which is in
                                        // range and equal to Count, so nothing more happens. For
                                        // example, with MaxCount 4 and Count 2, typing 7 restores
                                        // 2. selectAll lets the next keystroke replace the text.
                                        ShowMessage.show(String.format("حداکثر موجودی %d می باشد.", pin.MaxCount));
                                        holder.txtShowCountItemCart.setText(String.valueOf(pin.Count));
                                        holder.txtShowCountItemCart.selectAll();
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void beforeTextChanged (CharSequence s,int start, int count, int after){
                    before = s.toString().toString();
                }

                @Override
                public void afterTextChanged (Editable s){
                }
            };
            holder.txtShowCountItemCart.addTextChangedListener(holder.countWatcher);
            // When a count field gains focus, its guid becomes fguid, the value the watcher checks
            // against; losing focus does not clear it. setOnFocusChangeListener replaces the
            // previous listener, while text watchers pile up unless removed, which is why only the
            // watcher is detached.
            holder.txtShowCountItemCart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    Log.d(TAG, "onFocusChange: " + view.getTag());
                    if (hasFocus) {
                        fguid = (String) view.getTag();
                    }
                }
            });
        } else {
            // The spinner lists 1 through MaxCount. index ends on the entry equal to Count, or
            // stays 1 when Count is outside that range, which selects the first entry. Example:
            // MaxCount 5 and Count 3 give entries 1 to 5 and selection index 2.
            ArrayList<Integer> listCount = new ArrayList<>();
            Integer index = 1;
            for (int i = 1; i <= p.MaxCount; i++) {
                listCount.add(i);
                if (p.Count == i) {
                    index = i;
                }
            }
            holder.spinnerCount.setAdapter(new AdapterCountSpinner(listCount, position));
            holder.spinnerCount.setSelection(index-1);
            holder.spinnerCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The item is read at holder.pos when the selection happens, so a recycled
                    // spinner updates the item it shows now.
                    OrderProductPin pin = G.Pins.get(holder.pos);
                    // The adapter's item is the position, so c is one less than the count picked.
                    int c = Integer.parseInt(holder.spinnerCount.getSelectedItem().toString());
                    // The initial setSelection above also reaches this callback. That pick already
                    // matches Count, so the check skips it, and only a real change updates Count
                    // and refreshes the card and review.
                    if (c != pin.Count-1) {
                        pin.Count = c+1;
                        ShoppingCartActivity.initialiseCard();
                        ShoppingCartActivity.getReview(InfoBuy.DISCOUNT_CODE, true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        holder.txtDeleteItemShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; the dialog removes the item at that index
                // if confirmed.
                DialogInfo(position);
            }
        });
        ImageLoader.getInstance().displayImage(p.PicLink, holder.imgImageListShoppingCart, options, animateFirstListener);
        return view;
    }

    /**
     * Asks whether to remove the cart item at position and removes it on confirmation. It is
     * static and works only through global state: the dialog is built on G.currentActivity, and
     * the removal drives ShoppingCartActivity's static list and methods.
     */
    public static void DialogInfo(final int position) {


        final Dialog Dialoginfo = new Dialog(G.currentActivity);
        // Window features must be requested before setContentView, so the title is dropped first.
        Dialoginfo.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Dialoginfo.setContentView(R.layout.dialog_add_to_card);
        Dialoginfo.setCancelable(true);


        Window window = Dialoginfo.getWindow();

        // A transparent window background lets the layout's own shape show, and the window wraps
        // its content and is centered on screen.
        Dialoginfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        final LinearLayout lnrMainDialogInfo = Dialoginfo.findViewById(R.id.lnrMainDialogInfo);
        final Button btnNoDialogInfo = Dialoginfo.findViewById(R.id.btnNoDialogInfo);
        final Button btnYesDialogInfo = Dialoginfo.findViewById(R.id.btnYesDialogInfo);
        final TextView txtTitleDialogInfo = Dialoginfo.findViewById(R.id.txtTitleDialogInfo);

        txtTitleDialogInfo.setText("آیا این محصول از سبد خرید حذف شود؟");
        new ScaleInAnimation(lnrMainDialogInfo).animate();

        btnNoDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExplodeAnimation(lnrMainDialogInfo).animate();
                // Dismissal waits 500 ms on G.HANDLER so the explode animation can play on the
                // dialog that is still showing.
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
                // Disabling the button first stops a second tap during the 500 ms close delay from
                // removing another item.
                btnYesDialogInfo.setEnabled(false);
                // With one item left, the badges are hidden instead of counting down to zero.
                // Otherwise both badges drop by one and stay shown. G.iBadge ends one lower either
                // way, and badgeGray is touched only when it is not null.
                if (G.iBadge == 1) {
                    if (SetActionBar.badgeGray != null) {
                        SetActionBar.badgeGray.hide();
                    }
                    SetActionBar.badge.hide();
                    --G.iBadge;
                } else {
                    --G.iBadge;
                    SetActionBar.badge.increment(-1);
                    SetActionBar.badge.show();
                    if (SetActionBar.badgeGray != null) {
                        SetActionBar.badgeGray.increment(-1);
                        SetActionBar.badgeGray.show();
                    }
                }
                // Removal uses the position captured when the row was bound. The list is then
                // written out through SharedPanel.writePins, and the activity's count is synced to
                // the badge count.
                G.Pins.remove(position);
                SharedPanel.writePins();
                ShoppingCartActivity.count = G.iBadge;
                new AdapterShoppingCart().notifyDataSetChanged();
                // A new adapter is installed so every row rebinds with positions that match the
                // shortened list, and then the card and item views are rebuilt.
                ShoppingCartActivity.lstShoppingCart.setAdapter(new AdapterShoppingCart());
                ShoppingCartActivity.initialiseCard();
                ShoppingCartActivity.initialiseItems();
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

    /**
     * Fades an image in only the first time its URI finishes loading. Later displays of that URI,
     * in any row, appear without the animation. A completed load with a null bitmap is not
     * recorded, so the fade can still run later.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static and synchronized, so all listener instances share it, and it grows by
         * one entry per distinct URI shown; contains scans the linked list.
         */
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
     * Guid of the count field that most recently gained focus. Because it is static, every row and
     * every adapter instance share it, and it survives the new adapters built after a deletion.
     */
    static String fguid;

    /**
     * Holds a row's child views plus its binding state: pos is the position last bound, and
     * countWatcher is the watcher to detach on the next bind.
     */
    class ViewHolder {
        EditText txtShowCountItemCart, txtShowCountSizeItemCart;
        TextView txtNameListShopping, txtSizeListShoppingCart, txtColorListShoppingCart, tvDepot, txtCompanyListShoppingCart, txtPriceItemListShopping, txtIdListShopping, txtDescriptionListShopping, txtDeleteItemShoppingCart,
                txtNotAvailable, txtNotAvailableSize;

        ImageView imgImageListShoppingCart, imgSubtractionCountShoppingCart, imgSubtractionCountSizeShoppingCart, imgAddCountShoppingCart, imgAddCountSizeShoppingCart;
        LinearLayout lnrAddCountItemListShopping, lnrAddCountSizeItemListShopping, lnrSizeItemListShoppingCart, lnrColorItemListShoppingCart,
                lnrCompanyItemListShoppingCart, llDepot, lnrCountListShopping, lnrCountSize;
        Spinner spinnerCount;
        int pos;
        TextWatcher countWatcher;
    }

}
