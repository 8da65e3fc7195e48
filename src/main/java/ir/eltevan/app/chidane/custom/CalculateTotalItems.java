/*
 * Adds up the per-index counts that SharedPanel holds for every position in G.item_shopping_cart
 * and stores the sum in InfoBuy.TOTAL_ITEMS as soon as it is constructed.
 */
package ir.eltevan.app.chidane.custom;

import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.ItemShoppingCart;

public class CalculateTotalItems {
	public CalculateTotalItems(){
		int TotalItems = 0;
		ItemShoppingCart vCart;
		for (int i = 0; i < G.item_shopping_cart.size(); i++) {
			vCart = G.item_shopping_cart.get(i);
			int count = SharedPanel.readCountItemCartShoppin(i);
			TotalItems += count;		
		}
		InfoBuy.TOTAL_ITEMS = TotalItems;
	}
}
