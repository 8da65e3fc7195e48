/*
 * Plain data holder for a news item, with the date stored as a string and visitors as an int
 * count.
 */
package ir.eltevan.app.chidane.service;

public class ItemNews {
	public int id;
	public String title;
	public String content;
	public String date;
	public int visitors;
	public int device_type;
	public String pic_link;
	public boolean is_active;
	public int content_type;
	public int lang_id;
}
