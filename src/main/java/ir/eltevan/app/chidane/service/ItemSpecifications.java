/*
 * Plain data holder for a named specification value and its group name.
 */
package ir.eltevan.app.chidane.service;

public class ItemSpecifications {
	public int id;
	public int type;
	public String name;
	public String value;
	public String group_name;
}
