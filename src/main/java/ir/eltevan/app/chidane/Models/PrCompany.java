/*
 * Plain data holder combining a company's id, name, descriptions, stock limit, picture, serial,
 * count, price and brand.
 */
package ir.eltevan.app.chidane.Models;

public class PrCompany {
    public long id;
    public String name;
    public String Desc;
    public String Cdesc;
    public int maxCount;
    public String picLink;
    public String serial;
    public int count;
    public double price;
    public String Brand;
}
