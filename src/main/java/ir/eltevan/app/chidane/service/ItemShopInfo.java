/*
 * Plain data holder for shop-wide settings. It holds contact and manager details, post and tax
 * costs as doubles, and boolean flags for what to show and for text direction. Unset flags default
 * to false.
 */
package ir.eltevan.app.chidane.service;

public class ItemShopInfo {
	public String logo;
	public String shop_name;
	public String contact;
	public String manager_name;
	public String manager_last_name;
	public String domin;
	public int pic_sizing;
	public String username;
	public String update_time;
	public String update_color;
	public double post_cost;
	public double tax_cost;
	public int post_type;
	public boolean show_discount;
	public boolean show_count;
	public boolean show_price;
	public boolean show_last_update;
	public boolean left_to_right;
}
