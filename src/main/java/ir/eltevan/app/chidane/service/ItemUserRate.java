package ir.eltevan.app.chidane.service;

/**
 * One entry of the user's points: an order (type 0), a comment (1) or a referred user (2).
 */
public class ItemUserRate {
    /**
     * Static: one value shared by every entry, kept until the process ends or something overwrites
     * it.
     */
    public static int totalRate;

    private int id;
    private int rate;
    private int type;
    private String date;
    private String title;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getRate() { return rate; }
    public void setRate(int rate) { this.rate = rate; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
