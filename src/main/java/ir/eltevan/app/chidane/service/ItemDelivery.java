/*
 * Plain mutable bean with no checks. Fields keep Java defaults (0, null, 0.0) until set, so
 * getName and getDescription can return null.
 */
package ir.eltevan.app.chidane.service;

/**
 * A delivery method offered for an order, with its cost.
 */
public class ItemDelivery {
    private int id;
    private String name;
    private String description;
    private double cost;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public double getCost() { return cost; }
    public void setCost(double cost) { this.cost = cost; }
}
