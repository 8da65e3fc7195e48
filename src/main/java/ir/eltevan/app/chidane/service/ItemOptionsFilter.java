/*
 * One filter option. checked is a mutable flag that starts as false.
 */
package ir.eltevan.app.chidane.service;

public class ItemOptionsFilter {
	public int id;
	public String name;
	public int type;
	public int filter_id;
	public boolean checked;
}
