/*
 * Null-tolerant JSON field readers plus a sort for category lists. Each reader returns an empty or
 * zero value when the key is absent or holds JSON null, and otherwise the JSONObject opt value.
 */
package ir.eltevan.app.chidane.help;

import ir.eltevan.app.chidane.service.ItemAllCategories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

 public class Helper 
{

    /**
     * isNull is true for a missing key and for JSONObject.NULL, so both give "" rather than the
     * text "null".
     */
    public static String optString(JSONObject obj, String name) {

        return obj.isNull(name) ? "" : obj.optString(name);
    }


    /**
     * A missing or null key gives 0. A value that cannot be read as a number also gives 0, through
     * optInt.
     */
    public static int optInt(JSONObject obj, String name) {

        return obj.isNull(name) ? 0 : obj.optInt(name);
    }

    public static double optDouble(JSONObject obj, String nam) {

        return obj.isNull(nam) ? 0 : obj.optDouble(nam);
    }

    public static boolean optBoolean(JSONObject obj, String nam) {

        return obj.isNull(nam) ? false : obj.optBoolean(nam);
    }
    
    
    /**
     * Sorts the given list in place, ascending by Sort, and returns that same list. Items with
     * equal Sort keep their relative order.
     */
    public static ArrayList<ItemAllCategories> sortCategroy(ArrayList<ItemAllCategories> allCategories )
    {
    	 Collections.sort(allCategories, new Comparator<ItemAllCategories>() {
	            @Override
	            public int compare(ItemAllCategories o1, ItemAllCategories o2) {
	                return Integer.valueOf( o1.Sort).compareTo(Integer.valueOf( o2.Sort));
	            }
	        });
    	 return allCategories;
    }
    
}
