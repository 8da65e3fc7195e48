/*
 * Plain data holder for a shop image, holding an id, a link, a type and a description.
 */
package ir.eltevan.app.chidane.service;

public class ItemShopImage {
	public int id;
	public String link;
	public int type;
	public String description;
}
