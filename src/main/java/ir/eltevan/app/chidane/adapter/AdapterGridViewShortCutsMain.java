/*
 * Binds the shared G.item_shortcut_home list to grid cells, routes taps, and provides two static
 * helpers that both shortcut adapters use. getView reuses or inflates an item_grid_main cell and
 * tints its shape background and title with the item's hex color. It also loads the picture with a
 * progress bar and sizes it as a square of about half the screen width. A tap on the item with one
 * fixed id goes straight to startRoom; any other tap is routed by link_type and then passed to
 * startAction. startRoom asks RoomAdsService for the room and either opens RoomAdsActivity on
 * success or shows a message chosen by the HTTP status, opening a CustomProgress before the
 * request and calling CustomProgress.Stop() in each callback.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.Models.RoomAds;
import ir.eltevan.app.chidane.activity.AboutActivity;
import ir.eltevan.app.chidane.activity.BlogContentActivity;
import ir.eltevan.app.chidane.activity.BlogPostsActivity;
import ir.eltevan.app.chidane.activity.FaqActivity;
import ir.eltevan.app.chidane.activity.FaqCategoryActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.activity.MessagesActivity;
import ir.eltevan.app.chidane.activity.NewsActivity;
import ir.eltevan.app.chidane.activity.PollActivity;
import ir.eltevan.app.chidane.activity.RoomAdsActivity;
import ir.eltevan.app.chidane.activity.ShopGalleryGroupActivity;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetObjectCategory;
import ir.eltevan.app.chidane.getjson.GetSingleMenu;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.service.ItemShortcutHome;
import ir.eltevan.app.chidane.service.RoomAdsService;

import www.photonsec.ir.R;

/**
 * Like the category adapter it keeps no data of its own: the count and rows come from
 * G.item_shortcut_home on each call.
 */
public class AdapterGridViewShortCutsMain extends BaseAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;


    public AdapterGridViewShortCutsMain() {
        this.inflater = LayoutInflater.from(G.context);
        // Same placeholders and caching as the category adapter, plus a RoundedBitmapDisplayer
        // with radius 0, which draws the bitmap with square corners.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public int getCount() {
        return G.item_shortcut_home.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers read G.item_shortcut_home at the same position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // New cells also cache activityCategory_rl_bannerGridChild1, whose background is recolored
        // on every bind.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_grid_main, parent, false);
            holder = new ViewHolder();
            assert view != null;
            holder.imgItemGridMain = (ImageView) view.findViewById(R.id.imgItemGridMain);
            holder.txtTitleGridMain = (TextView) view.findViewById(R.id.txtTitleGridMain);
            holder.prgItemGridMain = (ProgressBar) view.findViewById(R.id.prgItemGridMain);
            holder.lnrSelectedItemGridMain = (LinearLayout) view.findViewById(R.id.lnrSelectedItemGridMain);
            holder.activityCategory_rl_bannerGridChild1=(ViewGroup)view.findViewById(R.id.activityCategory_rl_bannerGridChild1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Captured as final for the click listener, which acts on the row this cell was last bound
        // to.
        final ItemShortcutHome itemShortcutHome = G.item_shortcut_home.get(position);




        // The cast requires that view's background to be a GradientDrawable, such as a shape
        // resource; any other drawable type throws ClassCastException here.
        GradientDrawable bgShape = (GradientDrawable)holder.activityCategory_rl_bannerGridChild1.getBackground().mutate();
        // The drawable is mutated so it no longer shares state with other views inflated from the
        // same resource, and recoloring it tints only this cell.
        bgShape.setColor(Color.parseColor("#"+itemShortcutHome.color));

        // The border, G.PxToDpi(3) wide, gets the same color as the fill, so fill and border
        // appear as one block of color.
        bgShape.setStroke(G.PxToDpi(3), Color.parseColor("#"+itemShortcutHome.color));

        holder.txtTitleGridMain.setBackgroundColor(Color.parseColor("#" + itemShortcutHome.color));

        // holder is not effectively final, so this copy is what the anonymous listeners capture.
        final ViewHolder capturedHolder = holder;
        ImageLoader.getInstance().displayImage(itemShortcutHome.pic_link, holder.imgItemGridMain, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        capturedHolder.prgItemGridMain.setProgress(0);
                        capturedHolder.prgItemGridMain.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        capturedHolder.prgItemGridMain.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        capturedHolder.prgItemGridMain.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Percent of bytes read, e.g. 300 of 1200 gives 25.
                        capturedHolder.prgItemGridMain.setProgress(Math.round(100.0f * current / total));
                    }
                }
        );

        holder.txtTitleGridMain.setText(itemShortcutHome.title);
        holder.txtTitleGridMain.setBackgroundColor(Color.parseColor("#" + itemShortcutHome.color));

        Display display = G.currentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Same sizing as the category grid: half the screen width minus 5 px, e.g. a 720 px wide
        // screen gives 355 x 355.
        int w = width / 2 - 5;
        int h = w;
        holder.imgItemGridMain.getLayoutParams().height = h;
        holder.imgItemGridMain.getLayoutParams().width = w;


        // This grid uses 7 px of padding per side, while the category grid uses 5.
        view.setPadding(7, 7, 7, 7);
        // The fixed id is checked before link_type, so that item goes to startRoom whatever its
        // type, and startAction is skipped for it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // this particular shortcut opens the room ads screen
                if(itemShortcutHome.id==40356)
                {
                    AdapterGridViewShortCutsMain.startRoom(itemShortcutHome.link);
                }
                else {
                    // Each type is a separate if, as in the category adapter; link must be numeric
                    // for types 0, 1, 2, 4, 9 and 11, or Integer.parseInt throws
                    // NumberFormatException.
                    if (itemShortcutHome.link_type == 0) {
                        int Id = Integer.parseInt(itemShortcutHome.link);
                        Intent intent = new Intent(G.context, SingleProductActivity.class);
                        intent.putExtra("IdProduct", Id);
                        intent.putExtra("Type", 5);
                        intent.putExtra("Forbid", true);
                        // Unlike the category adapter, type 0 also passes the grid position and an
                        // empty "Expire" extra.
                        intent.putExtra("Position", position);
                        intent.putExtra("Expire", "");
                        G.currentActivity.startActivity(intent);
                    }
                    if (itemShortcutHome.link_type == 1) {
                        int Id = Integer.parseInt(itemShortcutHome.link);
                        // Type 1 only constructs a CustomProgress and a GetObjectCategory for the
                        // id and title; no activity is started here.
                        CustomProgress progress = new CustomProgress(G.currentActivity);
                        GetObjectCategory getObjectCategory = new GetObjectCategory(Id, itemShortcutHome.title);
                    }
                    if (itemShortcutHome.link_type == 2) {
                        int Id = Integer.parseInt(itemShortcutHome.link);
                        Intent intent = new Intent(G.context, ListProductActivity.class);
                        intent.putExtra("IdParentProduct", Id);
                        intent.putExtra("IsList", true);
                        intent.putExtra("Title", itemShortcutHome.title);
                        G.currentActivity.startActivity(intent);
                    }
                    if (itemShortcutHome.link_type == 3) {
                        // Type 3 opens the link exactly as given, with no URL check and no added
                        // scheme; an empty link or the text "null" does nothing.
                        if (!itemShortcutHome.link.equals("null")&!itemShortcutHome.link.equals("")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(itemShortcutHome.link));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            G.currentActivity.startActivity(browserIntent);
                        }
                    }
                    if (itemShortcutHome.link_type == 4) {
                        int Id = Integer.parseInt(itemShortcutHome.link);
                        // Type 4 only constructs GetSingleMenu with the parsed id.
                        GetSingleMenu getSingleMenu = new GetSingleMenu(Id);
                    }
                    if (itemShortcutHome.link_type == 5) {
                        Intent intent = new Intent(G.context, ShopGalleryGroupActivity.class);
                        // The gallery title here is a fixed literal, while the category adapter
                        // reads it from a string resource.
                        intent.putExtra("Title", "گالری فروشگاه");
                        G.currentActivity.startActivity(intent);
                    }
                    if (itemShortcutHome.link_type == 6) {
                        Intent intent = new Intent(G.context, NewsActivity.class);
                        G.currentActivity.startActivity(intent);
                    }
                    if (itemShortcutHome.link_type == 7) {
                        Intent intent = new Intent(G.context, AboutActivity.class);
                        G.currentActivity.startActivity(intent);
                    }
                    if (itemShortcutHome.link_type == 8) {
                        Intent intent = new Intent(G.context, PollActivity.class);
                        G.currentActivity.startActivity(intent);
                    }
                    if (itemShortcutHome.link_type == 9) {
                        Intent intent = new Intent(G.context, BlogContentActivity.class);
                        intent.putExtra("Id", Integer.parseInt(itemShortcutHome.link));
                        G.currentActivity.startActivity(intent);
                    }
                    if (itemShortcutHome.link_type == 11) {
                        Intent intent = new Intent(G.context, BlogPostsActivity.class);
                        intent.putExtra("ParentId", Integer.parseInt(itemShortcutHome.link));
                        intent.putExtra("Title", itemShortcutHome.title);
                        G.currentActivity.startActivity(intent);
                    }
                    if (itemShortcutHome.link_type == 10) {
                        // A positive numFaqc opens the FAQ categories; zero or less opens the flat
                        // FAQ list.
                        if (MySettings.numFaqc > 0) {
                            Intent intent = new Intent(G.context, FaqCategoryActivity.class);
                            G.currentActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(G.context, FaqActivity.class);
                            G.currentActivity.startActivity(intent);
                        }
                    }
                    if (itemShortcutHome.link_type == 13) {
                        // Type 13 reaches startRoom with its link, the same path the fixed-id item
                        // takes.
                        AdapterGridViewShortCutsMain.startRoom(itemShortcutHome.link);
                    }
                    // Handles type 14; for any other type the call has no effect.
                    startAction(itemShortcutHome.link_type);

                }
            }


        });

        return view;
    }

    /**
     * Child views looked up once per inflated cell and kept in its tag.
     */
    class ViewHolder {
        ImageView imgItemGridMain;
        TextView txtTitleGridMain;
        ProgressBar prgItemGridMain;
        LinearLayout lnrSelectedItemGridMain;
        ViewGroup activityCategory_rl_bannerGridChild1;
    }

    // link type 14 opens the messages screen
    public static void startAction(int link_type)
    {
        // Any other value returns with no effect, so both adapters can call this after their own
        // type checks on every tap.
        if(link_type == 14)
        {
            Intent intent=new Intent(G.context, MessagesActivity.class);
            G.currentActivity.startActivity(intent);
        }
    }

    // checks room access before opening the room ads screen
    public static void startRoom(final String id) {

       // Created before the request and ended by the static CustomProgress.Stop() at the start of
       // each callback, so both the success and the error path close it.
       final CustomProgress customProgress = new CustomProgress();

        final RoomAdsService serv = new RoomAdsService();
         // Success opens RoomAdsActivity whatever the returned Room holds, passing the caller's id
         // string unparsed as the "id" extra.
         serv.getRoom(new ApiHandler<RoomAds.Room>() {
             @Override
             public void handle(RoomAds.Room model) {
                 CustomProgress.Stop();

                 final Intent intent = new Intent(G.context, RoomAdsActivity.class);
                 intent.putExtra("id",id);
                 G.currentActivity.startActivity(intent);

             }

             @Override
             public void handleError(int statusCode) {
                 CustomProgress.Stop();
                 // The status picks the message: 401 shows notLoginError, 404 shows noroomError,
                 // and any other code, e.g. 500, shows errorService; no screen is opened on error.
                 if(statusCode == 401)
                 {
                     ShowMessage.show(G.currentActivity.getResources().getString(R.string.notLoginError));
                 }
                 else if(statusCode == 404)
                 {
                     ShowMessage.show(G.currentActivity.getResources().getString(R.string.noroomError));
                 }
                 else
                     ShowMessage.show(G.currentActivity.getResources().getString(R.string.errorService));
             }
         });


    }

}
