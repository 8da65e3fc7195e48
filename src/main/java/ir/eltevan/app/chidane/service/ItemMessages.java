/*
 * Plain data holder for a message. link is typed Object, so reading it needs a cast to a concrete
 * type.
 */
package ir.eltevan.app.chidane.service;

public class ItemMessages {
	public int id;
	public int type;
	public String title;
	public String description;
	public String content;
	public String pic_link;
	public String date;
	public String username;
	public boolean is_new;
	public Object link;
}
