/*
 * Plain data holder for a gallery entry with a link and a thumbnail.
 */
package ir.eltevan.app.chidane.service;

public class ItemShopGallery {
	public int id;
	public String link;
	public int type;
	public String description;
	public String thumbnail;
}
