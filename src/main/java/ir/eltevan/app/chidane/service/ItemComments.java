/*
 * Plain data holder for a comment, with the date kept as a string.
 */
package ir.eltevan.app.chidane.service;

public class ItemComments {
	public int id;
	public boolean is_approved;
	public String content;
	public String date;
	public String username;
	public int lang_id;
}
