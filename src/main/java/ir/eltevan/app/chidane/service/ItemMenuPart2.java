/*
 * Plain data holder for a menu entry, like ItemChildMenu but also carrying a forbid flag.
 */
package ir.eltevan.app.chidane.service;

public class ItemMenuPart2 {
	public int id;
	public int type;
	public boolean forbid;
	public String title;
	public String content;
	public int sort;
	public String pic_link;
	public String location;
	public boolean hasChild;
	public boolean show;
}
