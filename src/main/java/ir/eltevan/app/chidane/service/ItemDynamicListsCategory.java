/*
 * Plain data holder with the same fields as ItemDynamicListsHome, and expire kept as a string.
 */
package ir.eltevan.app.chidane.service;

public class ItemDynamicListsCategory {
	public int id;
	public String name;
	public String description;
	public int category_id;
	public String expire;
	public int lang_id;
}
