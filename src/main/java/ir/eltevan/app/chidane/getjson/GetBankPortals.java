/*
 * Holds a JSON response field and a storage path, and calls getApi once on construction.
 */
package ir.eltevan.app.chidane.getjson;

import org.json.JSONArray;

public class GetBankPortals {
    JSONArray ResponseJson;
    private String SdPath;

        public GetBankPortals() {
                getApi();
            }

        public void getApi() {

         }
}
