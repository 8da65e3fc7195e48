/*
 * Plain data holder with the same fields as ItemShortcutCategory, kept as its own type.
 */
package ir.eltevan.app.chidane.service;

public class ItemShortcutHome {
	public int id;
	public String title;
	public String pic_link;
	public String color;
	public int category_id;
	public int link_type;
	public String link;
	public int lang_id;
}
