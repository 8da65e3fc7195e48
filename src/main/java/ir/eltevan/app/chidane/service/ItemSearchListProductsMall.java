/*
 * Plain data holder for a product search result, combining product, size and stock fields with the
 * owning shop's name and string id. All fields are public, and unset ones keep the Java defaults.
 */
package ir.eltevan.app.chidane.service;

public class ItemSearchListProductsMall {
	public boolean like;
	public int id;
	public String name;
	public String description;
	public String more_description;
	public double price;
	public double off_price;
	public boolean is_deactive;
	public int order_type;
	public String pic_link;
	public boolean exist;
	public String serial;
	public double rate;
	public int brand_id;
	public String brand_name;
	public int count;
	public int parent_id;
	public int lang_id;
	public int size_id;
	public String size_name;
	public int remaining_product;
	public String shop_name;
	public String shop_id;
}
