/*
 * Plain data holder for a poll comment, with the date kept as a string.
 */
package ir.eltevan.app.chidane.service;

public class ItemPollComments {
	public int id;
	public String msg;
	public String date;
	public String username;
}
