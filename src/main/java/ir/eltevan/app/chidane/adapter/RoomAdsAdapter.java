/*
 * Shows room advertisements in a RecyclerView. Each card carries the ad's image, title,
 * description, location, date, size, quantity and price, plus a status mark and a background
 * colour that sets the user's own ads apart from sell and buy ads. The ad list is public and kept
 * by reference; insertAds puts a new ad at the top and reports only that insertion. Binding is
 * delegated to CustomViewHolder.setData, which reads the ad at the given position and sets a click
 * that opens a dialog with the full description.
 */
package ir.eltevan.app.chidane.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ir.eltevan.app.chidane.Models.RoomAds;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class RoomAdsAdapter extends RecyclerView.Adapter<RoomAdsAdapter.CustomViewHolder> {
    /**
     * Because this list is public and shared, code that changes it other than through insertAds
     * must notify the adapter itself.
     */
    public ArrayList<RoomAds> adses;
    Context context;
    LayoutInflater inflater;
    /**
     * Compared with each ad's dealer real user name to mark the current user's own ads.
     */
    private String myId;
    /**
     * Rounded corners of radius 5, with no_pic shown while loading, for an empty URI and on
     * failure; images are cached in memory and on disk.
     */
    private final DisplayImageOptions options;


    public RoomAdsAdapter(ArrayList<RoomAds> adses, Context context, String myId) {
        this.adses = adses;
        this.context = context;
        this.myId = myId;
        inflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.no_pic)
                .showImageForEmptyUri(R.drawable.no_pic)
                .showImageOnFail(R.drawable.no_pic)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new CustomViewHolder(inflater.inflate(R.layout.item_ads_room, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.setData(position);
    }


    @Override
    public int getItemCount() {
        return adses.size();
    }

    /**
     * Adds at index 0 and reports only that insertion, so existing rows shift down without a full
     * rebind.
     */
    public void insertAds(RoomAds model) {
        adses.add(0, model);
        notifyItemInserted(0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvDesc, tvPrice, tvLoc, tvDate, tvSize, tvQuantity, tvType, tvName;
        ImageView img, waiting, confirmed, rejected;
        LinearLayout llSize, llQuantity, llLoc, llPrice;
        View v;
        LinearLayout llMain;

        public CustomViewHolder(View itemView) {
            super(itemView);
            v = itemView;
            tvTitle = (TextView) v.findViewById(R.id.tvTitleAds);
            tvDesc = (TextView) v.findViewById(R.id.tvDescription);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            tvLoc = (TextView) v.findViewById(R.id.tvLocation);
            tvDate = (TextView) v.findViewById(R.id.tvTime);
            img = (ImageView) v.findViewById(R.id.img);
            llSize = (LinearLayout) v.findViewById(R.id.llSize);
            llQuantity = (LinearLayout) v.findViewById(R.id.llQuantity);
            tvSize = (TextView) v.findViewById(R.id.tvSize);
            tvQuantity = (TextView) v.findViewById(R.id.tvQuantity);
            tvType = (TextView) v.findViewById(R.id.tvType);
            waiting = v.findViewById(R.id.waiting);
            confirmed = v.findViewById(R.id.confirmed);
            rejected = v.findViewById(R.id.rejected);
            llMain = v.findViewById(R.id.llMain);
            tvName = v.findViewById(R.id.tvName);
            llLoc = v.findViewById(R.id.llLoc);
            llPrice = v.findViewById(R.id.priceLL);

        }

        public void setData(int pos) {
            final RoomAds ads = adses.get(pos);

            // A null or blank pic link skips the loader and shows no_pic directly; other links are
            // made into a full URL by Utils.BuildUrl first.
            if (!Utils.isNullOrWhitespace(ads.getPicLink()))
                ImageLoader.getInstance().displayImage(Utils.BuildUrl(ads.getPicLink()), img, options);
            else
                img.setImageResource(R.drawable.no_pic);

            // Tapping the card opens a description dialog only when the description has non-blank
            // text; otherwise the tap does nothing.
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Utils.isNullOrWhitespace(ads.getDescription())) {
                        Dialog dialog = new Dialog(G.currentActivity);
                        dialog.getWindow().requestFeature(1);

                        dialog.setContentView(R.layout.dialog_description);
                        TextView tv = dialog.findViewById(R.id.description);
                        tv.setText(ads.getDescription());
                        // Cancelable, so the back key closes the dialog.
                        dialog.setCancelable(true);

                        dialog.show();
                    }
                }
            });

            // Own ads take priority: an ad by the current user gets the myads colour even when it
            // is a sell ad; otherwise sell ads get sellads and buy ads get buyads.
            if (ads.getDealer().getRealUserName().equals(myId))
                llMain.setBackgroundColor(ContextCompat.getColor(context, R.color.myads));
            else if (ads.getSell())
                llMain.setBackgroundColor(ContextCompat.getColor(context, R.color.sellads));
            else llMain.setBackgroundColor(ContextCompat.getColor(context, R.color.buyads));

            // Sell ads show the size and location rows with a sell label; buy ads hide both rows
            // and show a wanted label.
            if (ads.getSell()) {
                tvType.setText("جهت فروش"); llSize.setVisibility(View.VISIBLE); llLoc.setVisibility(View.VISIBLE); }
            else {
                tvType.setText("جهت خرید نیازمندیم."); llSize.setVisibility(View.GONE); llLoc.setVisibility(View.GONE); }

            // Status 0, 1 and 2 each show one of the waiting, confirmed and rejected marks; any
            // other value shows none of them.
            waiting.setVisibility(ads.getStatus() == 0 ? View.VISIBLE : View.GONE);
            confirmed.setVisibility(ads.getStatus() == 1 ? View.VISIBLE : View.GONE);
            rejected.setVisibility(ads.getStatus() == 2 ? View.VISIBLE : View.GONE);

            tvSize.setText(ads.getSize());
            tvQuantity.setText(ads.getQuantity());
            tvTitle.setText(ads.getTitle());
            tvDesc.setText(ads.getDescription());
            tvLoc.setText(ads.getLocation());
            // The name field displays the dealer's phone, not a name.
            tvName.setText(ads.getDealer().getPhone());
            tvDate.setText(Utils.converDate(ads.getDate()));
            // A price of 0 hides the price row; any other value is formatted with
            // G.setNumberDecimal plus the currency unit. The row is made visible again because a
            // recycled holder may have hidden it.
            if (ads.getPrice() == 0) llPrice.setVisibility(View.GONE);
            else {
                llPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(G.setNumberDecimal(ads.getPrice()) + " " + Utils.currencyUnit());
            }
        }
    }

}
