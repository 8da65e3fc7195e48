/*
 * Makes the room's four HTTP calls, each on a fresh client that carries the login cookie and shop
 * headers, and turns the JSON replies into RoomAds models. Results and failures both return
 * through the caller's ApiHandler on the async callbacks. The shared Handler base supplies failure
 * handling, and each call overrides only its success method. getRoom also caches the room in
 * G.Room.
 */
package ir.eltevan.app.chidane.service;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import ir.eltevan.app.chidane.Models.RoomAds;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.Urls;

/**
 * The user's trading room: the room itself, its ads, its members, and posting a new ad. Every
 * call needs the login cookie; a failure hands the HTTP status (401 not logged in, 404 no room)
 * to the handler.
 */
public class RoomAdsService {

    public void getRoom(final ApiHandler<RoomAds.Room> handler) {
        client(Urls.Room).get(Urls.Room, new Handler(handler) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // G.Room is set before the handler runs, so code the handler reaches already sees
                // the new room.
                G.Room = new RoomAds.Room(str(response, "Title"), str(response, "PicLink"));
                handler.handle(G.Room);
            }
        });
    }

    public void getAdses(final ApiHandler<ArrayList<RoomAds>> handler) {
        client(Urls.RoomAds).get(Urls.RoomAds, new Handler(handler) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                ArrayList<RoomAds> adses = new ArrayList<>();
                // Keeps the order of the reply array; an empty array gives an empty list.
                for (int i = 0; i < response.length(); i++)
                    adses.add(ads(response.optJSONObject(i)));
                handler.handle(adses);
            }
        });
    }

    public void getMembers(final ApiHandler<ArrayList<RoomAds.Dealer>> handler) {
        client(Urls.ROOMMEMBERS).get(Urls.ROOMMEMBERS, new Handler(handler) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                ArrayList<RoomAds.Dealer> dealers = new ArrayList<>();
                for (int i = 0; i < response.length(); i++)
                    dealers.add(dealer(response.optJSONObject(i)));
                handler.handle(dealers);
            }
        });
    }

    /** Posts the ad as a multipart form, with its picture as "Picture" when it has one. */
    public void postAds(RoomAds ads, final ApiHandler<RoomAds> handler) {
        // Urls.RoomAds must contain '?', otherwise indexOf returns -1 and substring throws. The
        // post goes to the part before it, so path?query becomes path.
        String url = Urls.RoomAds.substring(0, Urls.RoomAds.indexOf('?'));
        RequestParams params = new RequestParams();
        // Uses multipart even when there is no picture, so the form type is the same either way.
        params.setForceMultipartEntityContentType(true);
        params.put("Title", ads.getTitle());
        params.put("Description", ads.getDescription());
        // Price and Sell are sent as their String.valueOf text.
        params.put("Price", String.valueOf(ads.getPrice()));
        params.put("Size", ads.getSize());
        params.put("Quantity", ads.getQuantity());
        params.put("Location", ads.getLocation());
        params.put("Sell", String.valueOf(ads.getSell()));
        // A picture file that cannot be opened is only logged; the ad is still posted without it.
        if (ads.file != null) {
            try {
                params.put("Picture", ads.file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        client(url).post(url, params, new Handler(handler) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.handle(ads(response));
            }
        });
    }

    /**
     * Missing fields fall back to defaults: "" for strings, 0 for Price and Status, and false for
     * Sell. A missing Dealer object gives a dealer with three empty strings.
     */
    private static RoomAds ads(JSONObject obj) {
        RoomAds ads = new RoomAds();
        ads.setTitle(str(obj, "Title"));
        ads.setDescription(str(obj, "Description"));
        ads.setPicLink(str(obj, "PicLink"));
        ads.setPrice(obj.optDouble("Price", 0));
        ads.setSize(str(obj, "Size"));
        ads.setQuantity(str(obj, "Quantity"));
        ads.setLocation(str(obj, "Location"));
        ads.setSell(obj.optBoolean("Sell"));
        ads.setStatus(obj.optInt("Status"));
        ads.setDate(str(obj, "Date"));
        JSONObject dealer = obj.optJSONObject("Dealer");
        ads.setDealer(dealer(dealer != null ? dealer : new JSONObject()));
        return ads;
    }

    private static RoomAds.Dealer dealer(JSONObject obj) {
        return new RoomAds.Dealer(str(obj, "Name"), str(obj, "RealUserName"), str(obj, "Phone"));
    }

    /** A JSON null reads as "". */
    private static String str(JSONObject obj, String name) {
        // isNull is true for an absent key or a JSON null. Without this check, optString would
        // turn a JSON null into the text "null".
        return obj.isNull(name) ? "" : obj.optString(name);
    }

    /**
     * Puts G.cookie, under the login cookie name, into the persistent store for the URL's host and
     * path "/". The store is persisted, so the saved cookies hold it too. An empty G.cookie is
     * added as an empty value.
     */
    private static AsyncHttpClient client(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore store = new PersistentCookieStore(G.context);
        client.setCookieStore(store);
        BasicClientCookie cookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        cookie.setDomain(Uri.parse(url).getHost());
        cookie.setPath("/");
        store.addCookie(cookie);
        // Every call also sends the shop id and device type headers.
        client.addHeader(Urls.SHOP_ID_Key, Urls.SHOP_ID);
        client.addHeader(Urls.DEVICE_TYPE_KEY, Urls.DEVICE_TYPE);
        return client;
    }

    /** Hands every failure's status code to the handler. */
    private static class Handler extends JsonHttpResponseHandler {
        private final ApiHandler<?> handler;

        Handler(ApiHandler<?> handler) {
            this.handler = handler;
        }

        /**
         * loopj picks among these three overloads by the shape of the error body: text, JSON
         * object or JSON array. All three are overridden so every failed reply reaches
         * handleError.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            handler.handleError(statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            handler.handleError(statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            handler.handleError(statusCode);
        }
    }
}
