/*
 * Plain data holder pairing a name and a picture link with two ids.
 */
package ir.eltevan.app.chidane.service;

public class ItemBankPortals {
	public int id;
	public String name;
	public String pic_link;
	public int bank_portal_id;
}
