/*
 * Orders ItemProducts by price, cheapest first, for use in list sorting.
 */
package ir.eltevan.app.chidane.service;

import java.util.Comparator;

public class PriceSorterAscending implements Comparator<ItemProducts> {
    @Override
    public int compare(ItemProducts one, ItemProducts another) {
        // For example, prices 10.0 and 25.5 give -1, so 10.0 sorts first, and equal prices give 0.
        // If either price is NaN, no branch matches and the initial 0 stays.
        int returnVal = 0;
        if (one.price < another.price) {
            returnVal = -1;
        } else if (one.price > another.price) {
            returnVal = 1;
        } else if (one.price == another.price) {
            returnVal = 0;
        }
        return returnVal;
    }
}
