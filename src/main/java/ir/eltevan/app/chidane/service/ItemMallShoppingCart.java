/*
 * Plain data holder for a cart line, with shopid kept as a string id.
 */
package ir.eltevan.app.chidane.service;

public class ItemMallShoppingCart {
	public int id;
	public int type;
	public String name;
	public int id_product;
	public double price;
	public String pic_link;
	public String shopid;
}
