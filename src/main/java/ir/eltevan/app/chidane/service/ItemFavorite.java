/*
 * Plain data holder linking an id and a product_id to a list of ItemProducts.
 */
package ir.eltevan.app.chidane.service;

import java.util.ArrayList;

public class ItemFavorite {
	public int id;
	public int product_id;
	public ArrayList<ItemProducts> listProducts;
}
