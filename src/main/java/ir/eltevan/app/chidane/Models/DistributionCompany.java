/*
 * Plain data holder for a distribution company's id, name, code, contact details and description.
 */
package ir.eltevan.app.chidane.Models;

public class DistributionCompany {
    public long Id;
    public String Name;
    public String Code;
    public String Address;
    public String Phone;
    public String Description;
}
