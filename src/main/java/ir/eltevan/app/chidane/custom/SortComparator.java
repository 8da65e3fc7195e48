/*
 * Orders products by their sort field, largest first: for sort 5 against 3 it returns -1, so 5
 * comes before 3, and equal values return 0.
 */
package ir.eltevan.app.chidane.custom;

import ir.eltevan.app.chidane.service.ItemProducts;

import java.util.Comparator;

public class SortComparator implements Comparator<ItemProducts> {
    @Override
    public int compare(ItemProducts one, ItemProducts another) {

        int returnVal = 0;

        if (one.sort > another.sort) {

            returnVal = -1;

        } else if (one.sort < another.sort) {

            returnVal = 1;

        } else if (one.sort == another.sort) {

            returnVal = 0;

        }

        return returnVal;

    }
}
