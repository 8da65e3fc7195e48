/*
 * Stock count for one combination of colour, depot, distribution company and size.
 */
package ir.eltevan.app.chidane.Models;

public class ProductCount {
    public long ColorId;
    public long DepotId;
    public long DistributionId;
    public long SizeId;
    public int Count;
}
