/*
 * Plain data holder for a slider entry, with the same fields as ItemSliderHome.
 */
package ir.eltevan.app.chidane.service;

public class ItemSliderCategory {
	public int id;
	public int link_type;
	public String link;
	public int category_id;
	public String pic_link;
	public int lang_id;
}
