/*
 * Extends Product with a longer description, review text, a review flag and an expire string.
 */
package ir.eltevan.app.chidane.service;

import ir.eltevan.app.chidane.Models.Product;

public class ItemSingleProduct extends Product {
	public String more_description;
	public boolean has_review;
	public String review;
	public String expire;
}
