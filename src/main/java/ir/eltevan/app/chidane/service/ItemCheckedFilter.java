/*
 * Pairs an id with a parent_id, and both default to zero.
 */
package ir.eltevan.app.chidane.service;

public class ItemCheckedFilter {
	public int parent_id;
	public int id;
}
