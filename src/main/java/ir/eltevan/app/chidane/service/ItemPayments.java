package ir.eltevan.app.chidane.service;

/**
 * A payment type offered for an order, with its discount (an amount, or a percentage).
 */
public class ItemPayments {
    private int type;
    private String description;
    private double discount;
    /**
     * With percent set, a discount of 10 means 10 percent; without it, an amount of 10.
     */
    private boolean percent;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setDiscount(double discount) { this.discount = discount; }
    public void setPercent(boolean percent) { this.percent = percent; }
}
