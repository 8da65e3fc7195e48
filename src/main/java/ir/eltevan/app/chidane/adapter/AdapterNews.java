/*
 * Binds the global G.item_news list to news rows, each with a title, a visitor count, a Persian
 * date and a picture loaded by Universal Image Loader. The picture's scale type follows
 * PicType.getType. Tapping a row's RippleView runs an action 200 ms later on G.HANDLER, chosen by
 * the item's content_type: one of two web-view screens, an external browser, or a category load
 * through GetObjectCategory. Rows are recycled through a ViewHolder in the view tag, and a shared
 * HelperCalendar converts each date.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.eltevan.app.chidane.activity.WebViewActivity;
import ir.eltevan.app.chidane.activity.WebViewMenuActivity;
import ir.eltevan.app.chidane.custom.AutofitTextView;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.RippleView;
import ir.eltevan.app.chidane.getjson.GetObjectCategory;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.PicType;
import ir.eltevan.app.chidane.service.ItemNews;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import www.photonsec.ir.R;

public class AdapterNews extends BaseAdapter {
    /**
     * One converter is shared by all instances, and toString must follow GregorianToPersian for
     * the same row.
     */
    private static HelperCalendar jCal = new HelperCalendar();
    private LayoutInflater inflater;
    private DisplayImageOptions options;

    /**
     * Holds the row's five views, which are found once at inflation and kept in the tag.
     */
    class ViewHolder {
        AutofitTextView txtTitleNews;
        TextView txtVisitorsNews;
        TextView txtDateNews;
        ImageView imgNews;
        RippleView rippleViewNews;
    }

    public AdapterNews() {
        inflater = LayoutInflater.from(G.context);
        // Corners are rounded with radius 10. The logo stands in while loading and for empty or
        // failed URIs, and images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        // Stops the shared CustomProgress when the adapter is built. Content type 4 below starts a
        // new one before GetObjectCategory.
        CustomProgress.Stop();
    }

    @Override
    public int getCount() {
        // The row count is read from the global list on every call.
        return G.item_news.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ItemNews. Data is read from G.item_news by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Inflates item_news and fills a new holder only when no view is offered for reuse.
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_news, parent, false);
            holder = new ViewHolder();

            holder.txtTitleNews = v.findViewById(R.id.txtTitleNews);
            holder.txtVisitorsNews = v.findViewById(R.id.txtVisitorsNews);
            holder.txtDateNews = v.findViewById(R.id.txtDateNews);
            holder.imgNews = v.findViewById(R.id.imgNews);
            holder.rippleViewNews = v.findViewById(R.id.rippleViewNews);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        // Indexed by position, so position must stay below the list size.
        final ItemNews item = G.item_news.get(position);
        holder.txtTitleNews.setText("" + item.title);
        // The visitor count is padded with one space on each side.
        holder.txtVisitorsNews.setText(" " + item.visitors + " ");

        String date = item.date;
        // The date is cut by fixed offsets from the start of a "yyyy-MM-dd HH:mm:ss" value: year
        // [0,4), month [5,7), day [8,10). The text is set only inside this branch.
        if (date.length() > 9) {
            // A value that passes the length test but has a non-numeric year, month or day part
            // throws NumberFormatException here.
            int Year = Integer.parseInt(date.substring(0, 4));
            int Month = Integer.parseInt(date.substring(5, 7));
            int Day = Integer.parseInt(date.substring(8, 10));
            jCal.GregorianToPersian(Year, Month, Day);
            // A trailing space is appended to the converted Persian date.
            date = jCal.toString() + " ";
            holder.txtDateNews.setText(date);
        }

        // Type 0 stretches the image to fill, 1 crops it to fill while keeping its aspect ratio,
        // and 2 fits it inside. Any other value falls back to FIT_XY, as 0 does.
        switch (PicType.getType()) {
            case 0:
                holder.imgNews.setScaleType(ImageView.ScaleType.FIT_XY);
                break;

            case 1:
                holder.imgNews.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;

            case 2:
                holder.imgNews.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;

            default:
                holder.imgNews.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }

        // Starts an asynchronous load of pic_link into this row's image with the options above.
        ImageLoader.getInstance().displayImage(item.pic_link, holder.imgNews, options);

        // The listener is attached to the RippleView, not the row, and captures this row's item.
        holder.rippleViewNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs as a Runnable on G.HANDLER 200 ms after the tap, not inside
                // onClick itself.
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // content_type picks the action. Values outside 0 to 4 do nothing.
                        switch (item.content_type) {
                            case 0:
                                // Type 0 opens WebViewMenuActivity with the title and content, and
                                // StateUrl is false.
                                Intent i0 = new Intent(G.context, WebViewMenuActivity.class);
                                i0.putExtra("TypeHtml", item.title);
                                i0.putExtra("Content", item.content);
                                i0.putExtra("StateUrl", false);
                                G.currentActivity.startActivity(i0);
                                break;

                            case 1:
                                // Types 1 and 2 both open WebViewActivity. They differ only in
                                // StateUrl, which is true for 1 and false for 2.
                                Intent i1 = new Intent(G.context, WebViewActivity.class);
                                i1.putExtra("TypeHtml", item.title);
                                i1.putExtra("Content", item.content);
                                i1.putExtra("StateUrl", true);
                                G.currentActivity.startActivity(i1);
                                break;

                            case 2:
                                Intent i2 = new Intent(G.context, WebViewActivity.class);
                                i2.putExtra("TypeHtml", item.title);
                                i2.putExtra("Content", item.content);
                                i2.putExtra("StateUrl", false);
                                G.currentActivity.startActivity(i2);
                                break;

                            case 3:
                                if (Patterns.WEB_URL.matcher(item.content).matches()) {
                                    String link = item.content.contains("://") ? item.content : "http://" + item.content;
                                    Intent intentWebsite = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                    // FLAG_ACTIVITY_NEW_TASK is set on both browser intents.
                                    intentWebsite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    G.currentActivity.startActivity(intentWebsite);
                                } else {
                                    Intent intentCreaterSite = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-maker.example"));
                                    intentCreaterSite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    G.currentActivity.startActivity(intentCreaterSite);
                                }
                                break;

                            case 4:
                                // Type 4 reads content as an integer category id, and non-numeric
                                // content throws NumberFormatException. A CustomProgress is shown
                                // on the current activity before GetObjectCategory is created with
                                // the id and title.
                                int Id = Integer.parseInt(item.content);
                                new CustomProgress(G.currentActivity);
                                new GetObjectCategory(Id, item.title);
                                break;

                            default:
                                break;
                        }
                    }
                }, 200);
            }
        });
        return v;
    }

    /**
     * Fades a loaded image in over 500 ms only on the first completed load of its URI. The URI
     * record is static, synchronized and never cleared.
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
}
