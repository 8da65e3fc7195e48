package ir.eltevan.app.chidane.service;

import java.util.Comparator;

/**
 * Orders products newest first, that is by id from largest to smallest.
 */
public class NewsSorter implements Comparator<ItemProducts> {
    @Override
    public int compare(ItemProducts one, ItemProducts another) {
        // Integer.compare cannot overflow the way subtraction can; ids 9 and 5 put 9 first.
        return Integer.compare(another.id, one.id);
    }
}
