/*
 * Plain data holder pairing an answer id with its name.
 */
package ir.eltevan.app.chidane.service;

public class ItemPollAnswer {
	public int id;
	public String name;
}
