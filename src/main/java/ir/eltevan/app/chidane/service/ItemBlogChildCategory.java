/*
 * Plain data holder with the same fields as ItemBlogCategory, kept as a separate type.
 */
package ir.eltevan.app.chidane.service;

public class ItemBlogChildCategory {
	public int id;
	public boolean show;
	public int count_blogs;
	public boolean has_child;
	public String name;
	public String pic_link;
	public String page_keyword;
	public String page_description;
	public int lang_id;
}
