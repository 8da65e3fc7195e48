/*
 * Plain data holder for user contact and address details, with the province and city kept as
 * integer ids.
 */
package ir.eltevan.app.chidane.service;

public class ItemInfoUser {
	public int sort;
	public boolean is_active;
	public String first_name;
	public String last_name;
	public String description;
	public String address;
	public String postal_code;
	public String phone_number;
	public String cell;
	public String email;
	public int provinceId;
	public int cityId;
}
