/*
 * Plain data holder pairing a size option id with its name.
 */
package ir.eltevan.app.chidane.Models;

public class SizeOption {
    public long Id;
    public String Name;
}
