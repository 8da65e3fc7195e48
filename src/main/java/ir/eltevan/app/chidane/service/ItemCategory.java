/*
 * Plain data holder for a category.
 */
package ir.eltevan.app.chidane.service;

import java.util.List;

public class ItemCategory {
	public long id;
	public boolean has_child;
	public String name;
	public String number;
	public boolean is_deactive;
	/**
	 * childs holds child entries as strings, not as nested category objects, and it stays null
	 * unless assigned.
	 */
	public List<String> childs;
	public int parent_id;
	public int layout_type;
	public String pic_link;
	public String description;
	public int order_type;
	public boolean forbid;
	public boolean has_filter;
	public int lang_id;
}
