/*
 * Plain data holder with the same fields as ItemMission. total_price is an int, while
 * total_payment is a double.
 */
package ir.eltevan.app.chidane.service;

public class ItemOrders {
	public double total_payment;
	public String date;
	public String code;
	public int id;
	public String address;
	public String postal_code;
	public String receiver_name;
	public int status;
	public int total_price;
}
