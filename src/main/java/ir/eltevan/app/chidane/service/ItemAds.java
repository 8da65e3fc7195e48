/*
 * Plain data holder for an ad entry, with public, unvalidated fields.
 */
package ir.eltevan.app.chidane.service;

public class ItemAds {
	public int id;
	public String link;
	public int link_type;
	public String pic_link;
	public String title;
	public int lang_id;
}
