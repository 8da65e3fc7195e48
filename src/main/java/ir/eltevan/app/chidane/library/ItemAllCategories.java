/*
 * Plain data holder for one category record, with public fields that other code fills and reads
 * directly.
 */
package ir.eltevan.app.chidane.library;

public class ItemAllCategories {
    public int id;
    public int lang_id;
    public String name;
    public String pic_link;
    public String description;
    public int parent_id;
    public int order_type;
    public boolean has_child;
    public int type;
    public boolean is_deactive;
    public String number;
    public boolean forbid;
}
