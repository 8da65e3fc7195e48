/*
 * Links a size name id and a size option id to a string value.
 */
package ir.eltevan.app.chidane.service;

public class ItemSizeValue {
	public int id;
	public int id_size_name;
	public int id_size_option;
	public String value;
}
