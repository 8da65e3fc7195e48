/*
 * Sends add-favorite and remove-favorite requests for a product id to the storefront host and
 * shows the outcome on the product screen. Both static methods take the same path. Each reloads
 * the stored login value into G.cookie and attaches it as a session cookie to a fresh
 * AsyncHttpClient, along with the shop and device headers, then POSTs the id. A 202 reply
 * schedules an update, 100 ms later, of the static heart icon and IsFavorite flag in
 * SingleProductActivity. Every success and failure callback stops CustomProgress.
 */
package ir.eltevan.app.chidane.library;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import ir.eltevan.app.chidane.activity.SingleProductActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.IsFavorite;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class Favorite {

    public Activity activity;

    public Favorite(Activity activity) {
        this.activity = activity;
    }

    /**
     * Marks product Id as a favorite. The request runs asynchronously, so this returns before any
     * callback runs, and the icon and flag change only if the server answers 202.
     */
    public static void addToFavorite(final int Id) {

        // The value is read again on every call, so the latest stored login value is used each
        // time; it is written into the shared G.cookie as well as sent below.
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        // The session value is sent as a cookie under this fixed name, scoped to the request host
        // and path /, so the client attaches it to the POST below.
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("storefront.example");
        newCookie.setPath("/");

        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);

        // The id goes in the query string as the first element of an ids array, written as decimal
        // text.
        client.post("http://storefront.example/customer/addtofavorite?ids[0]=" + Id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Only 202 counts as added; any other success code just stops the progress
                // indicator and leaves the UI unchanged.
                if (statusCode == 202) {
                    G.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SingleProductActivity.imgAddToFavorite.setImageResource(R.drawable.ic_favorite_fill);
                            SingleProductActivity.IsFavorite = true;
                            // A new IsFavorite is constructed for the same Id, and only after the
                            // icon and flag have been set.
                            new IsFavorite(Id);
                        }
                    }, 100);
                }
                CustomProgress.Stop();
            }

            // The three failure overloads cover a text body, a JSON array body and a JSON object
            // body. Each one stops the progress indicator and shows the same fixed message,
            // whatever shape the error arrives in.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgress.Stop();
                ShowMessage.show("خطا در اضافه شدن به علاقه مندی ها");
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                ShowMessage.show("خطا در اضافه شدن به علاقه مندی ها");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                ShowMessage.show("خطا در اضافه شدن به علاقه مندی ها");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Mirrors addToFavorite but posts to removefavorite, shows the empty icon on 202 and does not
     * construct IsFavorite.
     */
    public static void RemoveFavorite(final int Id) {

        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);

        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain("storefront.example");
        newCookie.setPath("/");


        myCookieStore.addCookie(newCookie);

        client.addHeader("shopid", Urls.SHOP_ID);
        client.addHeader("device", Urls.DEVICE_TYPE);


        client.post("http://storefront.example/customer/removefavorite?ids[0]=" + Id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (statusCode == 202) {
                    G.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SingleProductActivity.imgAddToFavorite.setImageResource(R.drawable.ic_favorite_empty);
                            SingleProductActivity.IsFavorite = false;
                        }
                    }, 100);
                }
                CustomProgress.Stop();
            }

            // Unlike addToFavorite, failures here show the error_connecting_to_the_internet string
            // resource, looked up through G.context.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgress.Stop();
                ShowMessage.show(G.context.getResources().getString(R.string.error_connecting_to_the_internet));
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                CustomProgress.Stop();
                ShowMessage.show(G.context.getResources().getString(R.string.error_connecting_to_the_internet));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CustomProgress.Stop();
                ShowMessage.show(G.context.getResources().getString(R.string.error_connecting_to_the_internet));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
