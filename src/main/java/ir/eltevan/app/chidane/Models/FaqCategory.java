/*
 * Holds one FAQ category that map fills from a JSON object, throwing JSONException if "Id" or
 * "Name" is missing or of the wrong type.
 */
package ir.eltevan.app.chidane.Models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FAQ category.
 */
public class FaqCategory {
    private long id;
    private String name;

    public void map(JSONObject obj) throws JSONException {
        id = obj.getLong("Id");
        name = obj.getString("Name");
    }

    public long getId() { return id; }
    public String getName() { return name; }
}
