/*
 * Plain data holder for a blog post, with publish_date stored as a plain string.
 */
package ir.eltevan.app.chidane.service;

public class ItemBlogPosts {
	public int id;
	public boolean show;
	public String description;
	public String title;
	public String pic_link;
	public String publish_date;
	public boolean has_child;
	public int visits;
	public int lang_id;
}
