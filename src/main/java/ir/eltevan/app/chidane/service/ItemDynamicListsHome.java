/*
 * Plain data holder with the same fields as ItemDynamicListsCategory, kept as its own type.
 */
package ir.eltevan.app.chidane.service;

public class ItemDynamicListsHome {
	public int id;
	public String name;
	public String description;
	public int category_id;
	public String expire;
	public int lang_id;
}
