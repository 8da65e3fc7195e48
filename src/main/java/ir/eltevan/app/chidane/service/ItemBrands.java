/*
 * Plain data holder for brand details with public fields.
 */
package ir.eltevan.app.chidane.service;

public class ItemBrands {
	public int id;
	public String name;
	public String country;
	public String pic_link;
	public String description;
	public int lang_id;
}
