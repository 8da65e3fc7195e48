/*
 * Plain data holder for a user's profile and contact details. start_date is a string, and the
 * numeric id is held in int_id.
 */
package ir.eltevan.app.chidane.service;

public class ItemUserInfo {
	public String first_name;
	public String last_name;
	public String description;
	public boolean is_active;
	public String address;
	public String postal_code;
	public String phone_number;
	public String cell;
	public String email;
	public String start_date;
	public String username;
	public int group_id;
	public int register_type;
	public int int_id;
}
