/*
 * Plain data holder pairing a group id with its name.
 */
package ir.eltevan.app.chidane.service;

public class ItemPollGroups {
	public int id;
	public String name;
}
