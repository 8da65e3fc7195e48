/*
 * Binds the shared G.item_shortcut_category list to grid cells and turns a tap on a cell into
 * navigation. Each getView call reuses or inflates an item_grid_main cell and colors its title
 * from the item's hex color. It then loads item.pic_link through the shared ImageLoader with a
 * progress bar, sizes the image as a square of about half the screen width, and installs a click
 * listener. The listener reads item.link_type and item.link to pick a destination, and hands types
 * 13 and 14 to the static helpers of AdapterGridViewShortCutsMain. The list and G.currentActivity
 * are read on every call, so both must be set before the grid renders.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.Patterns;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.regex.Pattern;

import ir.eltevan.app.chidane.activity.AboutActivity;
import ir.eltevan.app.chidane.activity.BlogContentActivity;
import ir.eltevan.app.chidane.activity.BlogPostsActivity;
import ir.eltevan.app.chidane.activity.FaqActivity;
import ir.eltevan.app.chidane.activity.FaqCategoryActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.activity.NewsActivity;
import ir.eltevan.app.chidane.activity.PollActivity;
import ir.eltevan.app.chidane.activity.ShopGalleryGroupActivity;
import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetObjectCategory;
import ir.eltevan.app.chidane.getjson.GetSingleMenu;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.service.ItemShortcutCategory;

import www.photonsec.ir.R;

/**
 * Keeps no copy of the data: the count and the item at each position come from
 * G.item_shortcut_category at call time, so they reflect the list's current contents.
 */
public class AdapterGridViewShortCutsCategory extends BaseAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;


    public AdapterGridViewShortCutsCategory()
    {
        this.inflater = LayoutInflater.from(G.context);
        // Options shared by all cells: ic_logo shows while loading, for an empty URI and on
        // failure, images are cached in memory and on disk, and RGB_565 decoding uses two bytes
        // per pixel instead of four.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return G.item_shortcut_category.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; code that needs the data reads G.item_shortcut_category at
        // the same position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches the same item only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A null convertView means no recycled cell is available; the new cell stores a ViewHolder
        // in its tag so later recycled calls skip the findViewById lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_grid_main, parent, false);
            holder = new ViewHolder();
            assert view != null;
            holder.imgItemGridMain = (ImageView) view.findViewById(R.id.imgItemGridMain);
            holder.txtTitleGridMain = (TextView) view.findViewById(R.id.txtTitleGridMain);
            holder.prgItemGridMain = (ProgressBar) view.findViewById(R.id.prgItemGridMain);
            holder.lnrSelectedItemGridMain =(LinearLayout) view.findViewById(R.id.lnrSelectedItemGridMain);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Fetched on each bind and captured as final by the click listener, so a tap acts on the
        // item this cell was last bound to.
        final ItemShortcutCategory item = G.item_shortcut_category.get(position);


        // Color.parseColor needs the stored color as six or eight hex digits, e.g. "FF5722"
        // becomes "#FF5722"; any other text throws IllegalArgumentException while the cell is
        // drawn.
        holder.txtTitleGridMain.setBackgroundColor(Color.parseColor("#" + G.item_shortcut_category.get(position).color));

        // holder is assigned in two branches, so it is not effectively final; this final copy lets
        // the anonymous listeners below reach the progress bar.
        final ViewHolder capturedHolder = holder;
        // Every bind starts a new load, recycled cells included, so the image shows the logo until
        // the new picture arrives; the listeners reset and show the progress bar on start and hide
        // it on failure or completion.
        ImageLoader.getInstance().displayImage(item.pic_link, holder.imgItemGridMain, options, new SimpleImageLoadingListener() {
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
                        // Turns bytes read into a percentage, e.g. 512 of 2048 gives round(25.0) =
                        // 25.
                        capturedHolder.prgItemGridMain.setProgress(Math.round(100.0f * current / total));
                    }
                }
        );


        holder.txtTitleGridMain.setText(item.title);
        holder.txtTitleGridMain.setBackgroundColor(Color.parseColor("#" + G.item_shortcut_category.get(position).color));

        Display display = G.currentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Forces the image to a square of half the screen width minus 5 px, e.g. a 1080 px wide
        // screen gives 535 x 535, whatever the grid's column count.
        int w = width / 2 - 5;
        int h = w;
        holder.imgItemGridMain.getLayoutParams().height = h;
        holder.imgItemGridMain.getLayoutParams().width = w;


        view.setPadding(5, 5, 5, 5);
        // A fresh listener replaces the one from any earlier binding of this cell. The type checks
        // are separate ifs rather than an else-if chain, so startAction still runs after whichever
        // branch matched.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item.link_type == 0) {
                    // Types 0, 1, 2, 4, 9 and 11 parse item.link as an int; a non-numeric link
                    // throws NumberFormatException out of the click handler.
                    int Id = Integer.parseInt(item.link);
                    Intent intent = new Intent(G.context, SingleProductActivity.class);
                    intent.putExtra("IdProduct", Id);
                    intent.putExtra("Type", 5);
                    intent.putExtra("Forbid", true);
                    G.currentActivity.startActivity(intent);
                }
                if (item.link_type == 1) {
                    int Id = Integer.parseInt(item.link);
                    // Type 1 only constructs a CustomProgress on the current activity and a
                    // GetObjectCategory for the parsed id and title; no activity is started here.
                    CustomProgress progress = new CustomProgress(G.currentActivity);
                    GetObjectCategory getObjectCategory = new GetObjectCategory(Id, item.title);
                }
                if (item.link_type == 2) {
                    int Id = Integer.parseInt(item.link);
                    Intent intent = new Intent(G.context, ListProductActivity.class);
                    intent.putExtra("IdParentProduct", Id);
                    intent.putExtra("IsList", true);
                    intent.putExtra("Title", item.title);
                    G.currentActivity.startActivity(intent);
                }
                if (item.link_type == 3) {
                    Pattern urlPattern = Patterns.WEB_URL;
                    // Only links matching the platform's web URL pattern open, with http:// added when
                    // they have no scheme; anything else, including an empty link, opens the fixed
                    // fallback address.
                    if (urlPattern.matcher(item.link).matches()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link.contains("://") ? item.link : "http://" + item.link));
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        G.currentActivity.startActivity(browserIntent);
                    } else {
                        // invalid link: fall back to a fixed site
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        G.currentActivity.startActivity(browserIntent);
                    }
                }
                if (item.link_type == 4) {
                    int Id = Integer.parseInt(item.link);
                    // Type 4 only constructs GetSingleMenu with the parsed id; nothing is started
                    // here.
                    GetSingleMenu getSingleMenu = new GetSingleMenu(Id);
                }
                if (item.link_type == 5) {
                    Intent intent = new Intent(G.context, ShopGalleryGroupActivity.class);
                    // The gallery title comes from the title_activity_shop_video_group string
                    // resource, not from the item.
                    intent.putExtra("Title", G.context.getString(R.string.title_activity_shop_video_group));
                    G.currentActivity.startActivity(intent);
                }
                if (item.link_type == 6) {
                    Intent intentNews = new Intent(G.context, NewsActivity.class);
                    G.currentActivity.startActivity(intentNews);
                }
                if (item.link_type==7)
                {
                    Intent intentContact = new Intent(G.context, AboutActivity.class);
                    G.currentActivity.startActivity(intentContact);
                }
                if (item.link_type==8)
                {
                    Intent intentPoll = new Intent(G.context, PollActivity.class);
                    G.currentActivity.startActivity(intentPoll);
                }
                if (item.link_type==10)
                {
                    // Type 10 opens the FAQ category screen when MySettings.numFaqc is positive;
                    // zero or a negative count opens the flat FAQ screen.
                    if (MySettings.numFaqc>0)
                    {
                        Intent intent = new Intent(G.context, FaqCategoryActivity.class);
                        G.currentActivity.startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(G.context, FaqActivity.class);
                        G.currentActivity.startActivity(intent);
                    }
                }
                if(item.link_type==9)
                {
                    Intent intent = new Intent(G.context, BlogContentActivity.class);
                    // Type 9 sends the parsed link as the blog post "Id"; type 11 below sends it
                    // as "ParentId", together with the item title, for a list of posts.
                    intent.putExtra("Id",Integer.parseInt(item.link));
                    G.currentActivity.startActivity(intent);
                }
                if(item.link_type==11)
                {
                    Intent intent = new Intent(G.context, BlogPostsActivity.class);
                    intent.putExtra("ParentId",Integer.parseInt(item.link));
                    intent.putExtra("Title",item.title);
                    G.currentActivity.startActivity(intent);
                }
                if(item.link_type==13)
                {
                    // Type 13 passes the raw link string to startRoom, which opens the room screen
                    // only after the room request succeeds.
                    AdapterGridViewShortCutsMain.startRoom(item.link);
                }
                // Runs after every tap but acts only for type 14, which no branch above handles;
                // type 12, and any value outside 0 to 14, does nothing.
                AdapterGridViewShortCutsMain.startAction(item.link_type);

            }
        });


        return view;
    }


    /**
     * Caches the cell's child views so a recycled cell is rebound without searching its layout
     * again.
     */
    class ViewHolder {
        ImageView imgItemGridMain;
        TextView txtTitleGridMain;
        ProgressBar prgItemGridMain;
        LinearLayout lnrSelectedItemGridMain;
    }

}
