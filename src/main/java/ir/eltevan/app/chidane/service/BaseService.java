/*
 * Builds AsyncHttpClient instances that carry the common request setup. Each setup adds a
 * device-type header, attaches a persistent cookie store holding the application cookie, and adds
 * a shop-id header. Every getter stores the new client in one shared static field before
 * configuring it.
 */
package ir.eltevan.app.chidane.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.Urls;

import org.apache.http.impl.cookie.BasicClientCookie;

public class BaseService {

    private String TAG = "BaseService";
    /**
     * Shared by all callers; each getter call replaces it with a fresh client.
     */
    static AsyncHttpClient client;

    public static AsyncHttpClient getAsyncClient() {
        client = new AsyncHttpClient();
        setHeader(client);
        // setShopId reads the static field, so it must run after the assignment above.
        setShopId();
        return client;
    }

    public AsyncHttpClient getAsyncClient(String shopid) {
        client = new AsyncHttpClient();
        setHeader(client);
        // A null or whitespace shopid falls back to the default Urls.SHOP_ID.
        if (Utils.isNullOrWhitespace(shopid)) {
            setShopId();
        } else {
            setShopId(shopid);
        }
        return client;
    }

    public AsyncHttpClient getSyncClient() {
        client = new AsyncHttpClient();
        setHeader(client);
        setShopId();
        return client;
    }

    private static void setHeader(AsyncHttpClient client) {
        client.addHeader(Urls.DEVICE_TYPE_KEY, String.valueOf(Urls.DEVICE_TYPE));
        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // Injects the cookie value kept in G.cookie under the ASP.NET application cookie name.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("store.example");
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);
    }

    private static void setShopId() {
        client.addHeader(Urls.SHOP_ID_Key, Urls.SHOP_ID);
    }

    private void setShopId(String shopId) {
        client.addHeader(Urls.SHOP_ID_Key, shopId);
    }


}
