/*
 * Plain product record: language, brand and parent ids, text, rating, ordering, stock and
 * availability flags, picture, and price with off_price.
 */
package ir.eltevan.app.chidane.Models;

public class Product {
    public int id;
    public int lang_id;
    public int brand_id;
    public String name;
    public String description;
    public double rate;
    public int order_type;
    public int sort;
    public int count;
    public String brand_name;
    public String pic_link;
    public String serial;
    public boolean stuff;
    public boolean exist;
    public boolean is_deactive;
    public int parent_id;
    public double price;
    public double off_price;
}
