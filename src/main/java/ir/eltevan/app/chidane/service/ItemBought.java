/*
 * Plain data holder for a purchased product line, combining product fields with size, stock and
 * company fields. All fields are public, and unset ones keep the Java defaults.
 */
package ir.eltevan.app.chidane.service;

public class ItemBought {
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
	public String colorName;
	public String latinName;
	public int size_id;
	public String size_name;
	public int remaining_product;
	public String companyName;
}
