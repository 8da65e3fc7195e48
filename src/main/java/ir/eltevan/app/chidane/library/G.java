/*
 * Holds the process-wide state that screens share: the application context, UI helpers, the login
 * cookie, per-shop folder paths, and many static lists of downloaded items. onCreate must run
 * before any helper that uses context or the DIR_ paths, since these are null until then. onCreate
 * builds the image loader and then calls initShop, which roots the folders and loads the cookie.
 * The static helpers read and write files under those folders, report device details for traces,
 * and start share choosers through currentActivity. Every field is static, so a value one screen
 * stores is seen by all others until it is overwritten.
 */
package ir.eltevan.app.chidane.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.cookie.Cookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import ir.eltevan.app.chidane.Models.*;
import ir.eltevan.app.chidane.custom.MyExceptionHandler;
import ir.eltevan.app.chidane.helper.HelperCalendar;
import ir.eltevan.app.chidane.helper.LocaleHelper;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.service.*;
import ir.eltevan.app.chidane.service.ItemAllCategories;
import www.photonsec.ir.R;

/**
 * The Application: global state shared by every screen. A new instance after a change of
 * Urls.SHOP_ID re-roots the per-shop folders and reloads that shop's cookie.
 */
public class G extends Application {

    /**
     * Set in onCreate to the application context and null before that, so helpers called earlier
     * fail on it.
     */
    public static Context context;
    /**
     * ShareLinkApp and shareImage3 start their choosers through it, so it must be non-null for
     * them. The trace form also reads it for the screen size.
     */
    public static Activity currentActivity;
    /**
     * Value of the .AspNet.ApplicationCookie login cookie; empty means signed out. initShop loads
     * it, saveLoginInfo replaces it, and RoomAdsService sends it on each call.
     */
    public static String cookie = "";
    /**
     * Created in onCreate on the main thread, so it posts to the main looper.
     */
    public static Handler HANDLER;
    public static LayoutInflater inflater;
    public static DisplayImageOptions options;
    /**
     * One calendar shared by all callers. Each GregorianToPersian call overwrites its fields, so
     * read toString before anyone converts again.
     */
    public static HelperCalendar jCal = new HelperCalendar();

    /**
     * Filled by initShop and null until it runs.
     */
    public static String DIR_SDCARD;
    public static String DIR_APP;
    public static String DIR_FILE_JSON;
    public static String DIR_PIC;
    public static String DIR_APK;

    /**
     * iBadge matches Pins.size() only as of the last initBadge call.
     */
    public static int iBadge, iBadgeMessage, iBadgeMall;
    public static boolean isDrawer, isDrawerMall, isActivityFound, GotoMsg;
    public static ItemProducts ItemProduct;
    public static ItemDynamicListsHome GroupProduct;

    public static RoomAds.Room Room;
    public static SizeViewModel ProductStuff;
    public static Size size;
    public static Color color;
    public static DistributionCompany company;
    public static Depot Depot;
    public static long SizeId, ColorId, CompanyId, DepotId;
    /**
     * Created once with the class and never replaced here, so every screen holds the same list
     * objects.
     */
    public static ArrayList<OrderProductPin> Pins = new ArrayList<>();
    public static ArrayList<Depot> depots = new ArrayList<>();
    public static ArrayList<ProductCount> productCounts = new ArrayList<>();
    public static ArrayList<Location> LOCATION_LIST = new ArrayList<>();

    /**
     * Caches of parsed server items, reached by every screen through these static references.
     */
    public static ArrayList<ItemAds> item_ads = new ArrayList<>();
    public static ArrayList<ItemAllCategories> item_all_category = new ArrayList<>();
    public static ArrayList<ItemBankAccount> item_bank_account = new ArrayList<>();
    public static ArrayList<ItemBankPortals> item_bank_portals = new ArrayList<>();
    public static ArrayList<ItemBestSellersList> item_best_sellersList = new ArrayList<>();
    public static ArrayList<ItemBlogCategory> item_blog_category = new ArrayList<>();
    public static ArrayList<ItemBlogChildCategory> item_blog_child_category = new ArrayList<>();
    public static ArrayList<ItemBlogPosts> item_blog_posts = new ArrayList<>();
    public static ArrayList<ItemBought> item_boughts = new ArrayList<>();
    public static ArrayList<ItemBrands> item_brands = new ArrayList<>();
    public static ArrayList<ItemCategory> item_category = new ArrayList<>();
    public static ArrayList<ItemChildCategory> item_child_category = new ArrayList<>();
    public static ArrayList<ItemComments> item_comments = new ArrayList<>();
    public static ArrayList<ItemDelivery> item_delivery = new ArrayList<>();
    public static ArrayList<ItemDynamicListsCategory> item_dynamic_lists_category = new ArrayList<>();
    public static ArrayList<ItemDynamicListsHome> item_dynamic_lists_home = new ArrayList<>();
    public static ArrayList<ItemFaq> item_faq = new ArrayList<>();
    public static ArrayList<ItemFavorite> item_favorite = new ArrayList<>();
    public static ArrayList<ItemFilter> item_filter = new ArrayList<>();
    public static ArrayList<ItemGalleryProduct> item_gallery_product = new ArrayList<>();
    public static ArrayList<ItemGroupShopGallery> item_group_shop_gallery = new ArrayList<>();
    public static ArrayList<ItemInfoUser> item_info_user = new ArrayList<>();
    public static ArrayList<ItemListDynamicHome> item_list_dynamic_home = new ArrayList<>();
    public static ArrayList<ItemListShops> item_list_shop = new ArrayList<>();
    public static ArrayList<ItemMenuPart2> item_menu_part2 = new ArrayList<>();
    public static ArrayList<ItemMessages> item_messages = new ArrayList<>();
    public static ArrayList<ItemMission> item_mission = new ArrayList<>();
    public static ArrayList<ItemNews> item_news = new ArrayList<>();
    public static ArrayList<ItemNewsList> item_newslist = new ArrayList<>();
    public static ArrayList<ItemObjectCategory> item_object_category = new ArrayList<>();
    public static ArrayList<ItemOrders> item_orders = new ArrayList<>();
    public static ArrayList<ItemPayments> item_payments = new ArrayList<>();
    public static ArrayList<ItemPollAnswer> item_poll_answer = new ArrayList<>();
    public static ArrayList<ItemPollGroups> item_poll_group = new ArrayList<>();
    public static ArrayList<ItemPollStat> item_poll_stat = new ArrayList<>();
    public static ArrayList<ItemProducts> item_products = new ArrayList<>();
    public static ArrayList<ItemSearchListProductsMall> item_search_list_products_mall = new ArrayList<>();
    public static ArrayList<ItemShopCategory> item_shop_category = new ArrayList<>();
    public static ArrayList<ItemShopGallery> item_shop_gallery = new ArrayList<>();
    public static ArrayList<ItemShopGroupList> item_shop_group_list = new ArrayList<>();
    public static ArrayList<ItemShopGroupTab> item_shop_group_tab = new ArrayList<>();
    public static ArrayList<ItemShopImage> item_shop_image = new ArrayList<>();
    public static ArrayList<ItemShopVideo> item_shop_video = new ArrayList<>();
    public static ArrayList<ItemShopInfo> item_shopinfo = new ArrayList<>();
    public static ArrayList<ItemShoppingCart> item_shopping_cart = new ArrayList<>();
    public static ArrayList<ItemShortcutCategory> item_shortcut_category = new ArrayList<>();
    public static ArrayList<ItemShortcutHome> item_shortcut_home = new ArrayList<>();
    public static ArrayList<ItemSingleProduct> item_single_product = new ArrayList<>();
    public static ArrayList<ItemSizeName> item_size_name = new ArrayList<>();
    public static ArrayList<ItemSizeOption> item_size_option = new ArrayList<>();
    public static ArrayList<ItemSizeValue> item_size_value = new ArrayList<>();
    public static ArrayList<ItemSliderCategory> item_slider_category = new ArrayList<>();
    public static ArrayList<ItemSliderHome> item_slider_home = new ArrayList<>();
    public static ArrayList<ItemSpecialOffer> item_specialOffer = new ArrayList<>();
    public static ArrayList<ItemSpecifications> item_specifications = new ArrayList<>();
    public static ArrayList<ItemUserInfo> item_user_info = new ArrayList<>();
    public static ArrayList<ItemUserRate> item_user_rate = new ArrayList<>();

    public G() {
        // The system builds the application before it has a context; onCreate does the setup then.
        if (context != null)
            initShop();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        HANDLER = new Handler();
        inflater = LayoutInflater.from(context);
        // Images with no URI or that fail to load show the logo. RGB_565 uses two bytes per pixel
        // instead of ARGB_8888's four, but loses transparency.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Must come before any ImageLoader display call, because the loader refuses to work until
        // it is initialised.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options).build());
        // Shared files are handed to other apps as file:// links.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Urls and MySettings read context and cookie when they load, so this order matters.
        initShop();
        // Set on every process start, after the shop state is ready.
        MySettings.isFirst = true;
        // Installed last, so an exception in the setup above still goes to the platform's default
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler());
    }

    /** Roots the folders at the current Urls.SHOP_ID and loads that shop's login cookie. */
    private static void initShop() {
        // getExternalFilesDir returns null when shared storage is unavailable; the folders then go
        // under internal storage.
        File base = context.getExternalFilesDir(null);
        DIR_SDCARD = (base != null ? base : context.getFilesDir()).getAbsolutePath();
        // Example: with SHOP_ID 12, the JSON cache is <base>/.shopapp/12/.cache/dll/. Each shop
        // therefore keeps separate files, and a later shop change re-roots them.
        DIR_APP = DIR_SDCARD + "/.shopapp/" + Urls.SHOP_ID;
        DIR_FILE_JSON = DIR_APP + "/.cache/dll/";
        DIR_PIC = DIR_APP + "/.pic/";
        DIR_APK = DIR_APP + "/apk/";
        // mkdirs returns false for folders that already exist. The result is ignored, so repeated
        // calls do nothing harmful.
        new File(DIR_FILE_JSON).mkdirs();
        new File(DIR_PIC).mkdirs();
        new File(DIR_APK).mkdirs();
        // Empty when this shop has no saved login.
        cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
    }

    public static boolean checkOnlineState() {
        // getActiveNetworkInfo is null when there is no default network. A network that is still
        // connecting also counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Writes content as UTF-8 to DIR_FILE_JSON + name, replacing any earlier file. The parent is
     * created first, so a name with subfolders works. Errors are only printed, and the caller gets
     * no result.
     */
    public static void createCacheFile(Context ctx, String name, String content) {
        File file = new File(DIR_FILE_JSON + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file in 8 KB chunks and decodes it as UTF-8, the encoding createCacheFile
     * writes. A missing or unreadable file gives "", the same as an empty one.
     */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; )
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Keeps at most two decimals and adds grouping. Locale.US keeps ',' and '.' even after
     * setLocale changes the default. Example: 1234567.891 gives "1,234,567.89", and 1234.0 gives
     * "1,234".
     */
    public static String setNumberDecimal(double number) {
        return new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.US)).format(number);
    }

    /** dp to pixels. */
    public static int PxToDpi(int dp) {
        // Adding 0.5 rounds positive results to the nearest pixel: at density 1.5, dp 15 gives
        // 22.5 + 0.5, so 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setLocale(String lang) {
        // Also replaces the JVM default Locale, which String.format calls without a Locale then
        // follow.
        LocaleHelper.setLocale(context, lang);
    }

    /**
     * Keeps the session cookie from a login's cookie store; true when there was one. A null store
     * signs out.
     */
    public static boolean saveLoginInfo(PersistentCookieStore store, String userName, String password) {
        // Cleared first, so a store without the login cookie signs the user out instead of keeping
        // an old value. If several cookies match, the last one wins.
        cookie = "";
        if (store != null) {
            for (Cookie c : store.getCookies()) {
                if (c.getName().equals(".AspNet.ApplicationCookie"))
                    cookie = c.getValue();
            }
        } else new PersistentCookieStore(context).clear();
        SharedPanel.Write("INFOLOGIN", "pk", cookie);
        // The user name is saved only alongside a cookie, so a failed login also clears the stored
        // name.
        SharedPanel.Write("INFOLOGIN", "USERNAME", cookie.isEmpty() ? "" : userName);
        return !cookie.isEmpty();
    }

    public static boolean checkStateLogin() {
        return SharedPanel.ReadStateLogin();
    }

    public static void initBadge() {
        // Counts the pinned order items at the time of the call; later changes to Pins need
        // another call.
        iBadge = Pins.size();
    }

    public static String GetSerialDevice() {
        // ANDROID_ID may be null; "" is sent instead so the trace form never carries null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String GetScreenDevice(Activity activity) {
        // Falls back to the application context when no activity is given. The result is width x
        // height in pixels, e.g. "1080x1920".
        DisplayMetrics dm = (activity != null ? activity : context).getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String GetVersionAndroid() {
        return Build.VERSION.RELEASE;
    }

    public static String GetBrandDevice() {
        return Build.BRAND;
    }

    public static String Mac() {
        // Address of the wlan0 interface, as Utils reports it.
        return Utils.getMACAddress("wlan0");
    }

    /** Shares this app's installed package. */
    public static void ShareApp(Activity activity) throws IOException {
        File apk = new File(DIR_APK + activity.getString(R.string.app_name) + ".apk");
        copy(new File(activity.getApplicationInfo().sourceDir), apk);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * Needs currentActivity to be non-null; the chooser title comes from the application context.
     */
    public static void ShareLinkApp(String text) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        currentActivity.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void shareImage(String path) {
        shareImage3(path, null);
    }

    /**
     * shareImage passes null text, so only the image stream is attached. path must name a file the
     * receiving app can read.
     */
    public static void shareImage3(String path, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        if (text != null)
            intent.putExtra(Intent.EXTRA_TEXT, text);
        currentActivity.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /**
     * Creates dst's folder, then copies in 8 KB chunks, overwriting any existing dst. Both streams
     * close even when a read or write fails, and the IOException goes to the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; )
                out.write(buf, 0, n);
        }
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete cannot remove a
     * non-empty folder. listFiles is null for a plain file, which is simply deleted. The result
     * only says whether path itself was removed.
     */
    public static boolean deleteDirectory(File path) {
        File[] files = path.listFiles();
        if (files != null) {
            for (File f : files)
                deleteDirectory(f);
        }
        return path.delete();
    }

    /** Persian and Arabic-Indic digits to Latin ones. */
    public static String convertToEnglishDigits(String value) {
        StringBuilder sb = new StringBuilder(value);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // U+06F0–U+06F9 are the Extended Arabic-Indic digits and U+0660–U+0669 the
            // Arabic-Indic ones. Each maps by offset, e.g. U+06F3 becomes '0' + 3, which is '3';
            // every other character is kept.
            if (c >= '\u06F0' && c <= '\u06F9')
                sb.setCharAt(i, (char) ('0' + c - '\u06F0'));
            else if (c >= '\u0660' && c <= '\u0669')
                sb.setCharAt(i, (char) ('0' + c - '\u0660'));
        }
        return sb.toString();
    }

    /**
     * True if either the GPS or the network provider is enabled. This checks the settings, not
     * whether a location fix is available.
     */
    public static boolean isLocationServiceEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
