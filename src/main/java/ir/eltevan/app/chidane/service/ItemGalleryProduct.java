/*
 * Plain data holder for a gallery image. colorId is a long, unlike the other ids.
 */
package ir.eltevan.app.chidane.service;

public class ItemGalleryProduct {
	public int id;
	public String link;
	public String pic_link;
	public int category_id;
	public int link_type;
	public int lang_id;
	public long colorId;
}
