/*
 * Payment fields for an order: type, portal and bank account ids, FishNumber, discount code and
 * amount.
 */
package ir.eltevan.app.chidane.Models;

public class Payment {
    public int Type;
    public int PortalId;
    public long BankAccountId;
    public String FishNumber;
    public String DiscountCode;
    public double PayAmount;
}
