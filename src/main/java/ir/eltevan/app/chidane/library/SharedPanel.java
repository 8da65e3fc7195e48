/*
 * Static helpers that save and read app settings, login state, cart data, pins and notification
 * data in Android SharedPreferences. Most methods open a named store through G.context, usually
 * prefixed with Urls.SHOP_ID so each shop id gets its own file, then write one key with commit or
 * read it back with a fixed default. A reader only sees a value after its matching writer has used
 * the same store name and key; until then it returns the default. logOut and logOut2 call several
 * writers in turn to reset session data, and writePins/readPins move the shared G.Pins list to and
 * from a JSON string.
 */
package ir.eltevan.app.chidane.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import ir.eltevan.app.chidane.Models.OrderProductPin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPanel {


    /**
     * Saves an int under the caller's key in the "IdProduct" store. That store name has no
     * Urls.SHOP_ID prefix, so the value is not kept apart per shop id.
     */
    public static void Write(String key, int idProduct) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences("IdProduct", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putInt(key, idProduct);
        // commit writes to disk before returning, unlike the apply used in
        // removeCountItemCartShoppin; its boolean result is not checked here.
        aSharedPreferenesEdit.commit();

    }

    /**
     * Full session reset. It clears G.cookie and the stored login flag, blanks UserName and
     * Password in the "User" store and pk in "INFOLOGIN" through the prefixed Write, passes null
     * and empty strings to G.saveLoginInfo, and turns the mission flag off.
     */
    public static void logOut() {
        G.cookie = "";
        WriteStateLogin(false);
        SharedPanel.Write("User", "UserName", "");
        SharedPanel.Write("User", "Password", "");
        SharedPanel.Write("INFOLOGIN", "pk", "");
        G.saveLoginInfo(null,"","");
        // Both the field and its stored copy are reset, so readIsMission also returns false after
        // logout.
        MySettings.isMission = false;
        writeIsMission(false);

    }

    /**
     * Smaller reset than logOut. It runs the same cookie, login-state, pk and saveLoginInfo steps,
     * but leaves the stored UserName, Password and mission flag unchanged.
     */
    public static void logOut2() {
        G.cookie = "";
        WriteStateLogin(false);
        SharedPanel.Write("INFOLOGIN", "pk", "");
        G.saveLoginInfo(null,"","");

    }

    public static void writeToken(String key, int idProduct) {
        SharedPreferences aSharedPreferenes;
        // The store name is Urls.SHOP_ID followed by a space and "FireBaseToken". The space is
        // part of the name, so any reader must build exactly the same string.
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + " FireBaseToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putInt(key, idProduct);
        aSharedPreferenesEdit.commit();

    }


    public static void writeIsMission(Boolean type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "Mission", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putBoolean("State", type);
        aSharedPreferenesEdit.commit();
    }

    /**
     * Returns false when nothing has been written yet.
     */
    public static boolean readIsMission() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "Mission", Context.MODE_PRIVATE);
        return aSharedPreferenes.getBoolean("State", false);
    }

    public static void WriteStateLogin(Boolean type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "StateLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putBoolean("State", type);
        aSharedPreferenesEdit.commit();
    }

    /**
     * The default is false, so before WriteStateLogin runs, for example on a fresh install, the
     * user counts as logged out.
     */
    public static boolean ReadStateLogin() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "StateLogin", Context.MODE_PRIVATE);
        return aSharedPreferenes.getBoolean("State", false);
    }

    public static void writeMallShoppingCart(String Key, String type) {
        SharedPreferences aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "MallShoppingCart", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putString(Key, type);
        aSharedPreferenesEdit.commit();
    }

    /**
     * Each Key holds its own cart string in the same store; a Key that was never written returns
     * "".
     */
    public static String readMallShoppingCart(String Key) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "MallShoppingCart", Context.MODE_PRIVATE);
        return aSharedPreferenes.getString(Key, "");
    }

    public static void writelastIdMessage(int type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "MESSAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putInt("LAST_ID_MESSAGE", type);
        aSharedPreferenesEdit.commit();
    }

    public static int readlastIdMessage() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "MESSAGE", Context.MODE_PRIVATE);
        return aSharedPreferenes.getInt("LAST_ID_MESSAGE", 0);
    }

    /**
     * Uses Urls.SHOP_ID_MALL and separate store and key names, so the mall's last message id is
     * tracked apart from the shop's value in writelastIdMessage.
     */
    public static void writelastIdMessageMall(int type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID_MALL + "MESSAGE_MALL", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putInt("LAST_ID_MESSAGE_MALL", type);
        aSharedPreferenesEdit.commit();
    }

    public static int readlastIdMessageMall() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID_MALL + "MESSAGE_MALL", Context.MODE_PRIVATE);
        return aSharedPreferenes.getInt("LAST_ID_MESSAGE_MALL", 0);
    }

    public static void writeCountNotification(int type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "COUNT", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putInt("COUNT_NOTIFICATION", type);
        aSharedPreferenesEdit.commit();
    }

    /**
     * Returns 0 until writeCountNotification has stored a count.
     */
    public static int readCountNotification() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "COUNT", Context.MODE_PRIVATE);
        return aSharedPreferenes.getInt("COUNT_NOTIFICATION", 0);
    }

    /**
     * The whole favorite value is one string under ID_FAVORITE. The prefixed "FAVORITE" store used
     * here differs in name from the plain "FAVORITE" store used by the array helpers below.
     */
    public static void WriteFavorite(String type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "FAVORITE", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putString("ID_FAVORITE", type);
        aSharedPreferenesEdit.commit();
    }

    public static String ReadFavorite() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "FAVORITE", Context.MODE_PRIVATE);
        return aSharedPreferenes.getString("ID_FAVORITE", "");
    }

    public static void writeToneNotification(String uri) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "TONE", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putString("TONE_NOTIFICATION", uri);
        aSharedPreferenesEdit.commit();
    }

    public static String readToneNotification() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "TONE", Context.MODE_PRIVATE);
        // The fallback is worked out on every call. It is the system's default notification sound
        // URI, turned into text by the "" + concatenation, and is returned only if
        // writeToneNotification has never stored a value.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return aSharedPreferenes.getString("TONE_NOTIFICATION", "" + notification);
    }



    public static void writeCountItemCartShopping(int place,int type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "COUNT_ITEM_CART_SHOPPING", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        // One entry per cart position: place 3 is stored under "COUNT_ITEM3".
        aSharedPreferenesEdit.putInt("COUNT_ITEM" + place, type);
        aSharedPreferenesEdit.commit();
    }

    public static int readCountItemCartShoppin(int place) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "COUNT_ITEM_CART_SHOPPING", Context.MODE_PRIVATE);
        // A place with no stored count reads as 1, not 0.
        return aSharedPreferenes.getInt("COUNT_ITEM"+place, 1);
    }


    /**
     * Saves the Name of the current G.size, G.color and G.company under SIZE, COLOR and COMPANY
     * plus place. For place 2 the keys are "SIZE2", "COLOR2" and "COMPANY2". A null selection is
     * stored as "".
     */
    public static void writeSizeProduct(int place) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "SIZE_PRODUCT", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putString("SIZE" + place, G.size==null ? "" : G.size.Name);
        aSharedPreferenesEdit.putString("COLOR" + place, G.color==null ? "" : G.color.Name);
        aSharedPreferenesEdit.putString("COMPANY" + place, G.company==null ? "" : G.company.Name);
        aSharedPreferenesEdit.commit();
    }

    /**
     * Replaces the stored list with a JSON array built from every pin's getJSONObject. An empty
     * G.Pins is stored as "[]".
     */
    public static void writePins() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "PINS", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        JSONArray pins = new JSONArray();
        for (OrderProductPin orderProductPin : G.Pins) {
            pins.put(orderProductPin.getJSONObject());
        }
        aSharedPreferenesEdit.putString("pins", "" + pins);
        aSharedPreferenesEdit.commit();
    }

    public static void readPins() throws JSONException {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "PINS", Context.MODE_PRIVATE);
        // If nothing has been stored, the default "" is not valid JSON, so org.json's JSONArray
        // constructor throws JSONException to the caller.
        JSONArray pins = new JSONArray(aSharedPreferenes.getString("pins", ""));
        Log.d("ppppind", "readPins: " + pins);
        // The list is cleared only after the stored text parses, so a failure on the line above
        // leaves G.Pins unchanged. A failure inside the loop leaves only the pins added so far.
        G.Pins.clear();
        for (int i = 0; i < pins.length(); i++) {
            JSONObject pinObj = pins.getJSONObject(i);
            OrderProductPin pin = new OrderProductPin();
            pin.SetFields(pinObj);
            G.Pins.add(pin);
        }
    }

    /**
     * Reads just the SIZE entry written by writeSizeProduct; returns "" when that place has none.
     */
    public static String readSizeProduct(int place) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "SIZE_PRODUCT", Context.MODE_PRIVATE);
        return aSharedPreferenes.getString("SIZE"+place, "");
    }


    public static void writeSizeIdProduct(int place,int id) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "SIZE_PRODUCT", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        // Shares the SIZE_PRODUCT store, but the key prefix differs: place 2 gives "SIZEID2",
        // which does not clash with the name under "SIZE2". A missing id reads as 0.
        aSharedPreferenesEdit.putInt("SIZEID" + place, id);
        aSharedPreferenesEdit.commit();
    }

    public static int readSizeIdProduct(int place) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "SIZE_PRODUCT", Context.MODE_PRIVATE);
        return aSharedPreferenes.getInt("SIZEID"+place, 0);
    }


    /**
     * After removal, readCountItemCartShoppin returns 1 again for this place. apply updates the
     * in-memory values at once and writes to disk in the background.
     */
    public static void removeCountItemCartShoppin(int place) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "COUNT_ITEM_CART_SHOPPING", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.remove("COUNT_ITEM"+place);
        aSharedPreferenesEdit.apply();
    }


    public static void WriteLeftToRight(Boolean type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "LEFT_TO_RIGHT", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putBoolean("LeftToRight", type);
        aSharedPreferenesEdit.commit();
    }

    /**
     * Returns false until WriteLeftToRight stores a value.
     */
    public static boolean ReadLeftToRight() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "LEFT_TO_RIGHT", Context.MODE_PRIVATE);
        return aSharedPreferenes.getBoolean("LeftToRight", false);
    }


    public static void writeIsDefaultLanguage(Boolean type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "IS_DEFAULT_LANGUAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putBoolean("IsDefaultLanguage", type);
        aSharedPreferenesEdit.commit();
    }

    public static boolean readIsDefaultLanguage() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "IS_DEFAULT_LANGUAGE", Context.MODE_PRIVATE);
        // Returns true until writeIsDefaultLanguage stores a value, the opposite default from most
        // of the boolean readers here.
        return aSharedPreferenes.getBoolean("IsDefaultLanguage", true);
    }


    public static void WritePicSizing(int size) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "PIC_SIZING", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putInt("picsizing", size);
        aSharedPreferenesEdit.commit();
    }

    public static int ReadPicSizing() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "PIC_SIZING", Context.MODE_PRIVATE);
        // Returns 0 when no picture sizing value has been saved.
        return aSharedPreferenes.getInt("picsizing", 0);
    }

    public static void WriteLanguage(String type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "LANGUAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putString("TYPE", type);
        aSharedPreferenesEdit.commit();
    }

    public static String ReadLanguage() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "LANGUAGE", Context.MODE_PRIVATE);
        // An empty string means no language has been written yet.
        return aSharedPreferenes.getString("TYPE", "");
    }


    public static void writeCountShoppingCart(String Count) {

        SharedPreferences aSharedPreferenes;

        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "COUNT1", Context.MODE_PRIVATE);

        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();

        // The count is stored as a String, not an int, so readers must parse it.
        aSharedPreferenesEdit.putString("COUNT_SHOPPING_CART", Count);

        aSharedPreferenesEdit.commit();

    }

    public static String readCountShoppingCart() {

        SharedPreferences aSharedPreferenes;

        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "COUNT1", Context.MODE_PRIVATE);

        // The default "0" keeps a parse of the result working before the first write.
        return aSharedPreferenes.getString("COUNT_SHOPPING_CART", "0");
    }


    public static void WriteStatusCount(boolean type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "STATUS_COUNT", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putBoolean("TYPE", type);
        aSharedPreferenesEdit.commit();
    }

    public static boolean ReadStatusCount() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "STATUS_COUNT", Context.MODE_PRIVATE);
        // Returns true until WriteStatusCount(false) is stored.
        return aSharedPreferenes.getBoolean("TYPE", true);
    }


    public static void WriteStatusNotification(boolean type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "STATUS_NOTIFICATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putBoolean("STATE", type);
        aSharedPreferenesEdit.commit();
    }

    public static boolean ReadStatusNotification() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "STATUS_NOTIFICATION", Context.MODE_PRIVATE);
        // Returns true until WriteStatusNotification(false) is stored.
        return aSharedPreferenes.getBoolean("STATE", true);
    }


    public static void writeFirstRunApp(boolean type) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "FIRST_RUN", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putBoolean("STATE", type);
        aSharedPreferenesEdit.commit();
    }

    public static boolean readFirstRunApp() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "FIRST_RUN", Context.MODE_PRIVATE);
        // Returns true until writeFirstRunApp(false) is stored, so the first read on a new install
        // gives true.
        return aSharedPreferenes.getBoolean("STATE", true);
    }


    /**
     * General string writer. The store is Urls.SHOP_ID + StoreName, so a call such as
     * Write("User", "UserName", v) in logOut and a later Read("User", "UserName") use the same
     * file.
     */
    public static void Write(String StoreName, String key, String value) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + StoreName, Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putString(key, value);
        aSharedPreferenesEdit.commit();
    }

    /**
     * The caller picks the fallback; the two overloads below fix it at "" and "0".
     */
    public static String Read(String StoreName, String key, String defalt) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + StoreName, Context.MODE_PRIVATE);
        return aSharedPreferenes.getString(key, defalt);
    }

    public static String Read(String StoreName, String key) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + StoreName, Context.MODE_PRIVATE);
        return aSharedPreferenes.getString(key, "");
    }

    public static String ReadZero(String StoreName, String key) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + StoreName, Context.MODE_PRIVATE);
        return aSharedPreferenes.getString(key, "0");
    }


    public static void WriteAds(int isPlus) {
        SharedPreferences aSharedPreferenes;
        // Saves the int under the prefixed "setting" store.
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putInt("ads", isPlus);
        aSharedPreferenesEdit.commit();
    }


    public static int ReadAds() {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + "setting", Context.MODE_PRIVATE);
        return aSharedPreferenes.getInt("ads", 0);
    }

    public static int ReadTimeout() {
        SharedPreferences aSharedPreferenes;
        // Uses the plain "setting" name with no prefix, which differs from the Urls.SHOP_ID +
        // "setting" name used by WriteAds and ReadAds. Returns 30 when no timeout has been stored.
        aSharedPreferenes = G.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return aSharedPreferenes.getInt("timeout", 30);
    }

    public static void WriteSTimeout(int timeOutValue) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor aSharedPreferenesEdit = aSharedPreferenes.edit();
        aSharedPreferenesEdit.putInt("timeout", timeOutValue);
        aSharedPreferenesEdit.commit();
    }


    /**
     * Removes every key in the prefixed store. synchronized only orders Clear calls against each
     * other; the other methods here take no lock.
     */
    public synchronized static void Clear(String StoreName) {
        SharedPreferences aSharedPreferenes;
        aSharedPreferenes = G.context.getSharedPreferences(Urls.SHOP_ID + StoreName, Context.MODE_PRIVATE);
        aSharedPreferenes.edit().clear().commit();
    }


    /**
     * Layout: arrayName + "_size" holds the length, and each element goes under arrayName + "_" +
     * index. For "ids" with two items the keys are "ids_size" = 2, "ids_0" and "ids_1". Mode 0 is
     * Context.MODE_PRIVATE.
     */
    public static boolean saveArray(String[] array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", array.length);

        for (int i = 0; i < array.length; i++)
            editor.putString(arrayName + "_" + i, array[i]);

        return editor.commit();
    }


    /**
     * Same key layout as saveArray, but in the unprefixed "FAVORITE" store and from an ArrayList.
     * The result is commit's success flag.
     */
    public static boolean saveArrayFavorite(ArrayList<String> array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("FAVORITE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // loadArrayFavorite relies on the stored size
        editor.putInt(arrayName + "_size", array.size());

        for (int i = 0; i < array.size(); i++)
            editor.putString(arrayName + "_" + i, array.get(i));

        return editor.commit();
    }

    public static ArrayList<String> loadArrayFavorite(String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("FAVORITE", 0);
        // An arrayName that was never saved reads a size of 0 and returns an empty list.
        int size = prefs.getInt(arrayName + "_size", 0);
        ArrayList<String> array = new ArrayList<>();
        // Only indexes below the stored size are read, so entries left over from an earlier,
        // longer save are skipped. A missing element comes back as null.
        for (int i = 0; i < size; i++)
            array.add(prefs.getString(arrayName + "_" + i, null));

        return array;
    }

    public static String[] loadArray(String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", 0);
        // A name that was never saved gives size 0 and a zero-length array, not null.
        int size = prefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getString(arrayName + "_" + i, null);

        return array;
    }
}
