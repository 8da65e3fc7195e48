/*
 * Groups a named filter with its ItemOptionsFilter options, and the options list starts as null.
 */
package ir.eltevan.app.chidane.service;

import java.util.ArrayList;

public class ItemFilter {
	public int id;
	public String name;
	public ArrayList<ItemOptionsFilter> optionsFilters;
}
