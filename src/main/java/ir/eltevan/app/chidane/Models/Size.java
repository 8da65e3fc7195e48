/*
 * Plain data holder pairing a size id with its display name.
 */
package ir.eltevan.app.chidane.Models;

public class Size {
    public long Id;
    public String Name;
}
