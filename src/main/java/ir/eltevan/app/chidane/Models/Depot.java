/*
 * Warehouse id and name; map fills both from JSON and throws when Id is absent.
 */
package ir.eltevan.app.chidane.Models;

import ir.eltevan.app.chidane.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Depot {
    public long id;
    public String name;

    public void map(JSONObject call) throws JSONException {
        id = call.getLong("Id");
        name = Utils.optString(call, "Name");
    }
}
