/*
 * Static helpers for the product list screen: one puts list adapters on ListProductActivity's
 * static lists, and the other turns a sort radio button id into a product comparator.
 */
package ir.eltevan.app.chidane.custom;

import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.adapter.AdapterListProducts;
import ir.eltevan.app.chidane.adapter.AdapterListProductsGrid;
import ir.eltevan.app.chidane.adapter.AdapterListProductsLarg;
import ir.eltevan.app.chidane.service.ItemProducts;
import ir.eltevan.app.chidane.service.NewsSorter;
import ir.eltevan.app.chidane.service.PriceSorterAscending;
import ir.eltevan.app.chidane.service.PriceSorterDescending;

import java.util.Comparator;

import www.photonsec.ir.R;

public class ObjectFactory {

    public static void ProductAdapterNew(int vId) {
        switch (vId) {
            case 0:
                ListProductActivity.lstListProduct.setAdapter(new AdapterListProducts());
            case 1:
                ListProductActivity.lstListProduct_tileList.setAdapter(new AdapterListProductsGrid());
            case 2:
                ListProductActivity.lstListProductLarge.setAdapter(new AdapterListProductsLarg());

        }
    }

    /**
     * Also records the chosen sort as 0 to 3 in ListProductActivity.CountSort, e.g.
     * radioPriceAzKam gives 3 and an ascending price sorter.
     */
    public static Comparator<ItemProducts> ProductSortNew(int vId) {
        Comparator<ItemProducts> _comparator;
        switch (vId) {
            case R.id.radioSort:
                ListProductActivity.CountSort = 0;
                _comparator = new SortComparator();
                break;
            case R.id.radioNews:
                ListProductActivity.CountSort = 1;
                _comparator = new NewsSorter();
                break;
            case R.id.radioPriceAzZiad:
                ListProductActivity.CountSort = 2;
                _comparator = new PriceSorterDescending();
                break;
            case R.id.radioPriceAzKam:
                ListProductActivity.CountSort = 3;
                _comparator = new PriceSorterAscending();
                break;
            // An unknown id still yields the default SortComparator but leaves CountSort
            // unchanged.
            default:
                _comparator = new SortComparator();
                break;

        }
        return _comparator;


    }


}
