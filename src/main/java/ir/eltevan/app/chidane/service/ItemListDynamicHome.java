/*
 * Plain data holder for a product listing entry, including price, off_price, rating and stock
 * fields. All fields are public, and unset ones keep the Java defaults.
 */
package ir.eltevan.app.chidane.service;

public class ItemListDynamicHome {
	public int id;
	public String name;
	public String description;
	public String more_description;
	public double price;
	public double off_price;
	public boolean is_deactive;
	public boolean forbid;
	public int order_type;
	public String expire;
	public String pic_link;
	public boolean exist;
	public String serial;
	public double rate;
	public int brand_id;
	public String brand_name;
	public int count;
	public int parent_id;
	public int lang_id;
}
