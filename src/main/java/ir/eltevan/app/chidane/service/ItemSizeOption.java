/*
 * Plain data holder pairing a size option id with its name.
 */
package ir.eltevan.app.chidane.service;

public class ItemSizeOption {
	public int id;
	public String name;
}
