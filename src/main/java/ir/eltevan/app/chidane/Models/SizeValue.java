/*
 * Value of one size option for one size, linked by both ids.
 */
package ir.eltevan.app.chidane.Models;

public class SizeValue {
    public long SizeId;
    public long SizeOptionId;
    public String Value;
}
