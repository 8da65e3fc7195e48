/*
 * Holds checkout state in static fields shared across the app: discount flags and amounts, cart
 * totals, and the buyer's delivery and payment details. BuildParams copies a subset of them into
 * OrderParams under request keys.
 */
package ir.eltevan.app.chidane.custom;

import com.loopj.android.http.RequestParams;

public class InfoBuy {
    //isValid: for Check Active Discount Code
    public static boolean isValidDisCountAuto;
    public static boolean isValidDisCountCode;

    /**
     * Percentages, e.g. 10 means 10% of the subtotal.
     */
    public static double percentDiscountAuto;
    public static double percentDiscountCode;
    /**
     * Discount amounts in currency, either fixed or derived from the percentages above.
     */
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
     * Starts empty rather than null, so BuildParams puts an empty code when none was entered.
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
     * OrderParams and NAME must be set first; values replace earlier ones.
     */
    public static void BuildParams() {
        // Turns encoded spaces back into spaces, e.g. first%20last becomes first last.
        String vName = NAME.replaceAll("%20", " ");
        // Prefixing "" turns each value into text; a null String field becomes the literal text
        // null.
        OrderParams.put("Payment.Type", "" + PAYMENT_TYPE);
        OrderParams.put("PostalCode", "" + POSTAL_CODE);
        OrderParams.put("CityId", "" + CityId);
        OrderParams.put("ProvinceId", "" + ProvinceId);
        OrderParams.put("ReceiverName", vName);
        OrderParams.put("Phone", "" + PHONE);
        OrderParams.put("Mobile", "" + MOBILE);
        OrderParams.put("Description", "" + DESCRIPTOION);
        OrderParams.put("Address", "" + ADDRESS);
        OrderParams.put("Payment.DiscountCode", "" + DISCOUNT_CODE);
        OrderParams.put("Longitude", "" + LONGITUDE);
        OrderParams.put("Latitude", "" + LATITUDE);
        OrderParams.put("DeliveryId", "" + DELIVERY_ID);
    }

}
