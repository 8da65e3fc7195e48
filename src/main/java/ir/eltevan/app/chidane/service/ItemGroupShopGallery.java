/*
 * Plain data holder for a gallery group's name, picture and description.
 */
package ir.eltevan.app.chidane.service;

public class ItemGroupShopGallery {
	public int id;
	public String name;
	public String pic_link;
	public String description;
}
