package ir.eltevan.app.chidane.custom;

import com.loopj.android.http.RequestParams;

/**
 * Shared static state for one order, filled in step by step before the order is sent.
 */
public class InfoBuy {
    //isValid: for Check Active Discount Code
    public static boolean isValidDisCountAuto;
    public static boolean isValidDisCountCode;

    public static double percentDiscountAuto;
    public static double percentDiscountCode;
    public static double Discount_PRICE_AUTO;
    public static double Discount_PRICE_CODE;

    public static int PAYMENT_TYPE;
    public static String POSTAL_CODE;
    public static long CityId;
    public static long ProvinceId;
    public static String NAME;
    public static String PRODUCTS;
    public static int PRODUCTS_COUNT ;
    public static int PRODUCTS_ID;
    public static int SIZE_ID;
    public static String PHONE;
    public static String MOBILE;
    public static String DESCRIPTOION;
    public static String ADDRESS;
    public static int PORTAL_ID;
    public static int TOTAL_ITEMS;
    public static double TOTAL_PRICE;
    public static double TOTAL_PRICE_WITHOUT_DISCOUNT;
    public static double TOTAL_PRICE_FINAL;
    /**
     * The only field with a start value, so an unset code is sent as an empty string, not "null".
     */
    public static String DISCOUNT_CODE = "";


    public static String FISH_NUMBER;
    public static int BANK_ACCOUNT_ID;
    public static double PayAmount;
    public static double LATITUDE;
    public static double LONGITUDE;
    public static int DELIVERY_ID;



    public static RequestParams OrderParams;


    /**
     * OrderParams and NAME must be set first; values are appended, so calling this twice sends
     * every key twice.
     */
    public static void BuildParams() {
        // Turns encoded spaces in the name back into real spaces.
        String vName = NAME.replaceAll("%20", " ");
        // Unset strings are sent as the text "null" because of the string concatenation.
        OrderParams.add("Payment.Type", "" + PAYMENT_TYPE);
        OrderParams.add("PostalCode", "" + POSTAL_CODE);
        OrderParams.add("CityId", "" + CityId);
        OrderParams.add("ProvinceId", "" + ProvinceId);
        OrderParams.add("ReceiverName", vName);
        OrderParams.add("Phone", "" + PHONE);
        OrderParams.add("Mobile", "" + MOBILE);
        OrderParams.add("Description", "" + DESCRIPTOION);
        OrderParams.add("Address", "" + ADDRESS);
        OrderParams.add("Payment.DiscountCode", "" + DISCOUNT_CODE);
        OrderParams.add("Longitude", "" + LONGITUDE);
        OrderParams.add("Latitude", "" + LATITUDE);
        OrderParams.add("DeliveryId", "" + DELIVERY_ID);
    }

}
