/*
 * Plain data holder for bank account fields, with account and card numbers kept as strings.
 */
package ir.eltevan.app.chidane.service;

public class ItemBankAccount {
	public int id;
	public String account_number;
	public String card_number;
	public String name;
	public String owner;
	public int lang_id;
}
