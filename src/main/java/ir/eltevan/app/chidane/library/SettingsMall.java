/*
 * Holds app-wide settings as mutable static fields with no behaviour of its own: contact and
 * coordinate strings for a shop and for the mall, the cell number, domain and shop name, feature
 * flags, and order-related values.
 */
package ir.eltevan.app.chidane.library;

public class SettingsMall {
    /**
     * Every string starts as "" rather than null, so it can be read before assignment without a
     * NullPointerException.
     */
    public static String Contact = "";
    public static String ContactMall = "";
    public static String latitude = "";
    public static String latitudeMall = "";
    public static String longitude = "";
    public static String longitudeMall = "";
    public static String cell_number = "";
    public static String domain = "";
    public static String shop_name = "";
    /**
     * isFirst and the booleans from isShowDiscount onward have no initializer and start false.
     * Among the initialized flags, only showCopyRight starts false.
     */
    public static boolean isFirst;
    public static boolean isMall = true;
    public static boolean showButtonListCategory = true;
    public static boolean showNews = true;
    public static boolean showGalleryShop = true;
    public static boolean showBrand = true;
    public static boolean showSettings = true;
    public static boolean showContactUs = true;
    public static boolean showMessage = true;
    public static boolean showListCategoryInDrawer = true;
    public static boolean showFavorites = true;
    public static boolean showSearch = true;
    public static boolean showPoll = true;
    public static boolean showCopyRight = false;
    public static boolean showBlog = true;
    public static boolean showFaq = true;
    public static boolean showSort = true;
    public static boolean showFilter = true;
    public static boolean isShowDiscount;
    public static boolean showRate;
    public static boolean showPrice;
    /**
     * By Java default, postCost and taxCost start at 0.0 and post_type starts at 0.
     */
    public static double postCost;
    public static double taxCost;
    public static boolean internalBrowser;
    public static boolean enableOrder;
    public static int post_type;
}
