/*
 * Plain data holder for a shop group, with the same fields as ItemShopGroupTab. Its colors and
 * shop_id are kept as strings.
 */
package ir.eltevan.app.chidane.service;

public class ItemShopGroupList {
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
