/*
 * Holds app-wide configuration as public static mutable fields that other code reads and
 * overwrites. These cover depot and price options, feature toggles for screens and menu items,
 * display texts, contact details and the host used by the notification polling. Fields without an
 * initializer start at false, 0 or null until something assigns them; the rest carry built-in
 * defaults.
 */
package ir.eltevan.app.chidane.library;

import ir.eltevan.app.chidane.helper.Utils;

public class MySettings {

    public static long DepotId;
    public static boolean SelectDepot;
    public static boolean HideOrderDetailDelivery;
    public static double postCost;
    public static double taxCost;
    public static boolean isShowDiscount;
    public static String Currency;
    public static int CurrencyUnit;
    public static int numFaqc;
    public static boolean isFirst;
    public static String Phone1;
    public static String Phone2;
    public static String Phone3;
    public static String LastUpdate;
    public static boolean showPrice;
    public static boolean enableOrder;
    /**
     * These display texts default to fixed Persian strings and can be replaced at run time.
     */
    public static String ProductNotAvailableTex = "تمام شد";
    public static String ProductAvailableText ="موجود است";
    public static String ProductForbiddenText ="عدم دسترسی";
    public static String ForbidText ="عدم دسترسی";
    public static String ForbidPriceText ="عدم دسترسی";
    public static boolean HidePostalCode;
    public static boolean PayLater;
    public static boolean ShowSelectProvince;
    public static boolean internalBrowser;
    public static double MinTotalPriceOrder;
    /**
     * The contact, location and shop-name strings start as empty strings, not null.
     */
    public static String Contact = "";
    public static String ContactMall = "";
    public static String latitude = "";
    public static String latitudeMall = "";
    public static String longitude = "";
    public static String longitudeMall = "";
    public static String cell_number = "";
    /**
     * NotificationAlarm uses this both as the cookie domain and as the host in its polling URL, so
     * changing it moves both together.
     */
    public static String domain = "mallhost.example";
    public static String shop_name = "";
    public static boolean showRate = true;
    public static boolean isMission = false;
    public static boolean isMall = false;
    public static String DepotText;
    public static boolean DepotInProfile;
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
    public static boolean showPoll = false;
    public static boolean showCopyRight = false;
    public static boolean showBlog = true;
    public static boolean showFaq = true;
    public static boolean showSort = true;
    public static boolean showFilter = true;
    public static boolean showMap = true;
    public static boolean showUserRate = true;
    public static boolean showUserReagent = true;
    public static boolean showShourtcutAddProduct = false;
    public static boolean showSpinner = true;
    public static boolean showCompaniesMenu = false;
    public static boolean ShowPoint = true;
    public static boolean showDecimal = false;
    public static String UserNameText="شماره موبایل";
    public static String WelcomeText;
    public static boolean pooshacoMode=true;
    public static boolean ShowLatinNameDelivery=true;
    public static boolean EnableTwoFactorVerification=false;
    public static boolean BackToMain=true;
    public static boolean loginRequired;

    /**
     * Evaluated once, when the class is first initialized, by passing G.cookie at that moment to
     * Utils.isNullOrWhitespace. Later writes to G.cookie, such as those made by the request code,
     * do not change it unless it is assigned again.
     */
    public static boolean isAuthenticated= !Utils.isNullOrWhitespace(G.cookie);
    public static boolean ShowCatsImg=true;
    public static int ProductView=1;

    public static int ModeCategory_MainPage=2;

}
