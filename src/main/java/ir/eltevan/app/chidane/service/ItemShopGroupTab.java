/*
 * Plain data holder with the same fields as ItemShopGroupList, kept as a separate type. All fields
 * default to 0, false or null.
 */
package ir.eltevan.app.chidane.service;

public class ItemShopGroupTab {
	public int id;
	public String description;
	public int link_type;
	public String link;
	public String name;
	public String pic_link;
	public String color1;
	public String color2;
	public boolean is_tab;
	public int sub_set_count;
	public int lang_id;
	public String shop_id;
	public String shop_name;
}
