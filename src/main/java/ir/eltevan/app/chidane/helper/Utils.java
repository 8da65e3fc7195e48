/*
 * Static helpers shared across the app: API and site address constants, HTTP client setup with the
 * stored login cookie and shop headers, profile and push-token submission, and cart cleanup after
 * server-side deletions. It also converts digits between Persian and ASCII and converts dates. The
 * rest are byte, file and network-interface utilities. Several methods read or change shared state
 * in G and SharedPanel.
 */
package ir.eltevan.app.chidane.helper;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ir.eltevan.app.chidane.Models.OrderProductPin;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class Utils {

    public static final String DomainAddressApi="api-shop.example";
    public static final String ApiAddress="http://api-shop.example/";
    public static final String DomainAddressSite = "site-shop.example";
    public static final String SiteAddress = "http://store.site-shop.example/";
    public static final String AdminAddress = "http://admin.site-shop.example/";
    /**
     * True for null, for the empty string, and for strings made only of whitespace characters.
     */
    public static boolean isNullOrWhitespace(String text) {
        return text == null || isWhitespace(text);
    }

    public static String BuildUrl(String link)
    {
        return SiteAddress+link;
    }
    /**
     * An empty string skips the loop and counts as whitespace.
     */
    private static boolean isWhitespace(String text) {
        int length = text.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Builds new options on each call. The logo drawable is shown while loading, for an empty URI
     * and on failure, and images get rounded corners with radius 5.
     */
    public static DisplayImageOptions getDisplayImageOptions()
    {
        return  new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .showImageOnFail(R.drawable.ic_logo)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
    }
    /**
     * Reloads G.cookie from the saved "pk" value in INFOLOGIN, defaulting to "". It then stores it
     * as the .AspNet.ApplicationCookie for the API domain and root path in a persistent cookie
     * store, and adds the shopid and device headers. Call it before any request that needs the
     * logged-in session.
     */
    public  static void SetHeaders(AsyncHttpClient httpClient)
    {
        G.cookie=SharedPanel.Read("INFOLOGIN", "pk", "");
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        httpClient.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain(DomainAddressApi);
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
        httpClient.addHeader("shopid", Urls.SHOP_ID);
        httpClient.addHeader("device", Urls.DEVICE_TYPE);
    }

    public static  String EditHtml(String content)
    {
        String srcss = content.replaceAll(" src='/data(.*?)'", " src='http://" + MySettings.domain + "/data$1'");
        srcss = srcss.replaceAll(" src=\"/data(.*?)\"", " src='http://" + MySettings.domain + "/data$1'");
       return  srcss;
    }
    /**
     * The response must contain a "Deleted" array. For each entry, every pin matching its product,
     * size, color and company (compared with DistributionId) is removed, with absent fields read
     * as 0. The pins are saved after each removal.
     */
    public static void RemoveDeletedFromCart(JSONObject response)
    {
        JSONArray deleted = response.optJSONArray("Deleted");
        for (int i = 0; i < deleted.length(); i++) {
            JSONObject deletedItem = deleted.optJSONObject(i);
            int productid = deletedItem.optInt("ProductId", 0);
            int colorId = deletedItem.optInt("ColorId", 0);
            int companyId = deletedItem.optInt("CompanyId", 0);
            int sizeId = deletedItem.optInt("SizeId", 0);

            // Walks backwards so that removing index j does not shift the pins still to be
            // checked.
            for (int j = G.Pins.size() - 1; j >= 0; j--) {
                OrderProductPin pin = G.Pins.get(j);
                if (pin.ProductId == productid
                        && pin.SizeId == sizeId
                        && pin.ColorId == colorId
                        && pin.DistributionId == companyId)
                {
                    G.Pins.remove(j);
                    SharedPanel.writePins();
                }
            }
        }
    }

    /**
     * Pattern.matches needs the whole string to match: a 0 then exactly ten ASCII digits. So
     * "09121234567" passes and "9121234567" fails. Persian digits fail, so run ToEnglishNumber
     * first.
     */
    public static boolean validPhone(String string){
        String regex = "\\b0\\d{10}\\b";
        return Pattern.matches(regex, string);
    }

    /**
     * SyncHttpClient blocks the calling thread until the post completes, so call this from a
     * background thread. On success TokenSaved is stored as 0 and the device subscribes to the
     * Urls.SHOP_ID topic. On failure TokenSaved is stored as 1.
     */
    public static void SaveToken(String token)
    {
        AsyncHttpClient client = new SyncHttpClient();
        Utils.SetHeaders(client);

        RequestParams params = new RequestParams();
        params.put("Token", token);
        params.put("Serial", G.GetSerialDevice());


        client.post("http://api-shop.example/api/androiddevice/token",params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SharedPanel.writeToken("TokenSaved",0);
                FirebaseMessaging.getInstance().subscribeToTopic(Urls.SHOP_ID);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SharedPanel.writeToken("TokenSaved",1);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Sends every profile field as a query parameter on a POST to customer/edit, and the caller's
     * handler receives the result. City and province ids of 0 are sent as the literal text "null".
     * The Uri builder percent-encodes each value.
     */
    public static void SaveProfile(User user,JsonHttpResponseHandler handler) throws UnsupportedEncodingException {

        Log.d("", "SaveProfile: "+user.Longitude);
        Log.d("", "SaveProfile: "+user.Latitude);
        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);


        String city;
        if (user.CityId != 0) {
             city=Integer.toString(user.CityId);
        } else {
             city="null";
        }

        String province;
        if (user.ProvinceId != 0) {
             province=Integer.toString(user.ProvinceId);
        } else {
             province="null";
        }


        String url = Uri.parse("http://api-shop.example/customer/edit").buildUpon()
                .appendQueryParameter("UserName", user.Username)
                .appendQueryParameter("FirstName", user.FirstName)
                .appendQueryParameter("LastName", !isNullOrWhitespace(user.LastName) && !user.LastName.equals("null") ? user.LastName : "")
                .appendQueryParameter("Email", user.Email)
                .appendQueryParameter("PhoneNumber", user.Phone)
                .appendQueryParameter("Cell", user.Mobile)
                .appendQueryParameter("Description", user.Description)
                .appendQueryParameter("PostalCode", user.PostalCode)
                .appendQueryParameter("Address", user.Address)
                .appendQueryParameter("CityId", city)
                .appendQueryParameter("Longitude", user.Longitude)
                .appendQueryParameter("Latitude", user.Latitude)
                .appendQueryParameter("ProvinceId", province)
                .appendQueryParameter("DepotId", String.valueOf(user.DepotId == 0 ? "" : user.DepotId))
                .build().toString();

        Log.d("da", "SaveProfile: " + url);


        client.post(url, handler);


    }


    public static String currencyUnit()
    {
        return MySettings.Currency;
    }

    public  static void SaveUserName(String firstName,String userName)
    {
        if (!TextUtils.isEmpty(firstName))
            SharedPanel.Write("User", "FirstName", firstName);
        else
            SharedPanel.Write("User","FirstName",userName);
    }
    /**
     * Each Persian digit U+06F0 to U+06F9 minus 1728 lands on ASCII '0' to '9'; for example,
     * U+06F5 (1781) becomes 53, which is '5'. Each match replaces every copy of that digit, so a
     * digit seen again in the original text is harmless.
     */
    static public String ToEnglishNumber(String input) {
        Pattern p = Pattern.compile("[۰-۹]");
        Matcher m = p.matcher(input);
        while (m.find()) {
            char dd = m.group().charAt(0);
            char cTmp = (char) ((int) dd - 1728);
            input = input.replace(dd, cTmp);
        }
        return input;
    }

    /**
     * Reverse of ToEnglishNumber: adding 1728 maps '5' (53) to U+06F5. Every ASCII digit in the
     * string is converted.
     */
    static public String ToPersianNumber(String input) {
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(input);
        while (m.find()) {
            char dd = m.group().charAt(0);
            char cTmp = (char) ((int) dd + 1728);
            input = input.replace(dd, cTmp);
        }
        return input;
    }
    /**
     * Expects yyyy-MM-dd at the start, with HH:mm at positions 11 to 15 if the string has at least
     * 16 characters, as in yyyy-MM-ddTHH:mm:ss. Input shorter than 10 characters throws. The
     * HelperCalendar text after Gregorian-to-Persian conversion, plus a space and the time, is
     * returned with Persian digits.
     */
    public static String converDate(String date) {
        HelperCalendar jCal = new HelperCalendar();
        String time = date.length() >= 16 ? date.substring(11, 16) : "";
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));
        jCal.GregorianToPersian(year, month, day);
        return (ToPersianNumber(jCal.toString() + " " + time));

    }
    /**
     * A missing or null key gives "". Any other value comes from getString, which can throw for
     * keys present but not convertible.
     */
    public static String optString(JSONObject jsonObject, String name) throws JSONException {
        return jsonObject.isNull(name) ? "" : jsonObject.getString(name);
    }

    /**
     * Linear search of G.Pins for the first pin whose guid equals the argument. Returns null when
     * none matches.
     */
    public static OrderProductPin getPin(String guid)
    {
        OrderProductPin ordered=null;
        for (OrderProductPin pin: G.Pins)
        {
            if (pin.guid.equals(guid))
            {
                ordered=pin;
                break;
            }
        }

        return ordered;
    }
    /**
     * Two uppercase hex characters per byte. The & 0xff maps negative bytes into 0 to 255, so
     * (byte)-1 gives "FF", and values below 16 get a leading zero, so 5 gives "05".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sbuf = new StringBuilder();
        for(int idx=0; idx < bytes.length; idx++) {
            int intVal = bytes[idx] & 0xff;
            if (intVal < 0x10) sbuf.append("0");
            sbuf.append(Integer.toHexString(intVal).toUpperCase());
        }
        return sbuf.toString();
    }
    /**
     * Returns null instead of throwing, including for a null string.
     */
    public static byte[] getUTF8Bytes(String str) {
        try { return str.getBytes("UTF-8"); } catch (Exception ex) { return null; }
    }

    /**
     * Reads the whole file in 1024-byte chunks. A UTF-8 byte-order mark is dropped only when it
     * fills the first three bytes of the first chunk, and then the bytes are decoded as UTF-8.
     * Otherwise the platform default charset is used. The stream is closed in every case.
     */
    public static String loadFileAsString(String filename) throws java.io.IOException {
        final int BUFLEN=1024;
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename),BUFLEN);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFLEN);
            byte[] bytes = new byte[BUFLEN];
            boolean isUTF8=false;
            for (int read,count=0; (read=is.read(bytes)) != -1; count+=read) {
                if (count==0 && bytes[0]==(byte)0xEF && bytes[1]==(byte)0xBB && bytes[2]==(byte)0xBF) {
                    isUTF8=true;
                    baos.write(bytes, 3, read-3); // drop UTF8 bom marker
                } else {
                    baos.write(bytes, 0, read);
                }
            }
            return isUTF8 ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
        } finally {
            try{ is.close(); } catch(Exception ignored){}
        }
    }
    /**
     * With a name, returns the MAC of the first interface whose name matches, ignoring case. With
     * null, it returns the first interface listed. The format is uppercase hex pairs joined by
     * colons. Returns "" when nothing matches, the interface has no hardware address, or any
     * exception occurs.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // Removes the colon left after the last pair.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }
    /**
     * Returns the first non-loopback address of the requested family, judged by whether it
     * contains a colon. IPv6 comes back uppercase without its zone suffix, so "fe80::1%wlan0"
     * gives "FE80::1". Returns "" when none is found or an exception occurs.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }
    /**
     * Does a blocking DNS lookup, so keep it off the main thread. A successful resolution returns
     * true, and any lookup failure returns false.
     */
    public static  boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }

    }
}
