package ir.eltevan.app.chidane.service;

/**
 * A province or city choice.
 */
public class Location {
    public int id;
    public String name;

    /**
     * The name comes first here, though the fields list id first.
     */
    public Location(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
