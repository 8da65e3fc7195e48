/*
 * Plain data holder for a shop listing. shop_id is a string, while id is an int.
 */
package ir.eltevan.app.chidane.service;

public class ItemListShops {
	public String address;
	public String shop_name;
	public int id;
	public String pic_link;
	public String manager_last_name;
	public String manager_name;
	public String shop_id;
	public String update_color;
	public String update_time;
}
