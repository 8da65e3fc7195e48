/*
 * Plain data holder for a size name with an int count.
 */
package ir.eltevan.app.chidane.service;

public class ItemSizeName {
	public int id;
	public String name;
	public int count;
}
