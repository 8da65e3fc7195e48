/*
 * Plain data holder for a child category. childs is an ArrayList of strings and stays null unless
 * assigned.
 */
package ir.eltevan.app.chidane.service;

import java.util.ArrayList;

public class ItemChildCategory {
	public int id;
	public boolean has_child;
	public String name;
	public String number;
	public boolean is_deactive;
	public ArrayList<String> childs;
	public int parent_id;
	public String pic_link;
	public String description;
	public int order_type;
	public boolean forbid;
	public boolean has_filter;
	public int lang_id;
}
