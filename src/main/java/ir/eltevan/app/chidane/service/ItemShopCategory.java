/*
 * Plain data holder for a shop category with two picture links and two color strings.
 */
package ir.eltevan.app.chidane.service;

public class ItemShopCategory {
	public int id;
	public String name;
	public boolean has_child;
	public int category_id;
	public String description;
	public String pic_link1;
	public String pic_link2;
	public String color1;
	public String color2;
}
