/*
 * Extends Product with description, forbid, expire and like fields. price is inherited from
 * Product.
 */
package ir.eltevan.app.chidane.service;

import ir.eltevan.app.chidane.Models.Product;

public class ItemProducts extends Product {
	public String more_description;
	public boolean forbid;
	public String expire;
	public boolean like;
}
