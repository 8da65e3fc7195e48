/*
 * Plain data holder for a menu entry, including its sort order and a child flag.
 */
package ir.eltevan.app.chidane.service;

public class ItemChildMenu {
	public int id;
	public int type;
	public boolean show;
	public String title;
	public String content;
	public int sort;
	public String pic_link;
	public String location;
	public boolean hasChild;
}
