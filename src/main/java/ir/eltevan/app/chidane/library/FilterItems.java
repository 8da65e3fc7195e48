/*
 * Holds the product filter state as static fields shared by all code in the process: checked
 * brands and filter items, price range, rate, depot id and min/max positions.
 */
package ir.eltevan.app.chidane.library;

import ir.eltevan.app.chidane.service.ItemCheckedFilter;

import java.util.ArrayList;

public class FilterItems {
    public static boolean exist = false;
    public static boolean IsBrands = false;
    public static boolean IsDepots = false;
    public static ArrayList<Integer> arrayCheckedBrands;
    public static ArrayList<ItemCheckedFilter> arrayCheckedFilters;
    public static double min_price;
    public static double max_price;
    public static double max_rate;
    public static long depotId;
    public static int position_min = 0;
    public static int position_max = 0;


}
