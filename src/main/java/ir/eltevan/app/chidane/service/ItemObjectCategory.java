/*
 * Plain data holder for a category whose childs are full ItemChildCategory objects, giving a
 * two-level tree. The childs list stays null unless assigned.
 */
package ir.eltevan.app.chidane.service;

import java.util.ArrayList;

public class ItemObjectCategory {
	public int id;
	public boolean has_child;
	public String name;
	public String number;
	public boolean is_deactive;
	public ArrayList<ItemChildCategory> childs;
	public int parent_id;
	public int layout_type;
	public String pic_link;
	public String description;
	public int order_type;
	public int lang_id;
}
