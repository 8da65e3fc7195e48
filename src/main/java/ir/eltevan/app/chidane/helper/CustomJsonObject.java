/*
 * Wraps a JSONObject and reads string fields from it. A missing or null key gives "", and any
 * other value comes back from getString, which turns non-string values into their text.
 */
package ir.eltevan.app.chidane.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonObject extends JSONObject{

    /**
     * This wrapped object is what optString2 reads. The inherited JSONObject state stays empty.
     */
    private JSONObject jsonObject;

    public CustomJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String optString2(String key) {
        String value = "";
        if (jsonObject.isNull(key))
            return value;

        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }


}
