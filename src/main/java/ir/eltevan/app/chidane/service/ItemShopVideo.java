/*
 * Plain data holder with the same fields as ItemShopGallery.
 */
package ir.eltevan.app.chidane.service;

public class ItemShopVideo {
	public int id;
	public String link;
	public int type;
	public String description;
	public String thumbnail;
}
