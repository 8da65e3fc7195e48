/*
 * Mall counterpart of NotificationAlarm. On each broadcast it sends the last mall message id and
 * the device serial to SettingsMall.domain with the stored login cookie. A reply without a result
 * field becomes a notification through NotificationServiceMall. The last id is read and written
 * through the Mall variants of the SharedPanel methods.
 */
package ir.eltevan.app.chidane.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class NotificationAlarmMall extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final int lastIdMessage= SharedPanel.readlastIdMessageMall();
        checkNotification(lastIdMessage);
    }

    private void checkNotification(final int lastIdMessage) {
        G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
        client.setCookieStore(myCookieStore);
        BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
        newCookie.setDomain(SettingsMall.domain);
        newCookie.setPath("/");
        myCookieStore.addCookie(newCookie);

        // Only the mall shop id header is sent here; unlike NotificationAlarm, no device header is
        // added.
        client.addHeader("shopid", Urls.SHOP_ID_MALL);


        client.get("http://" + SettingsMall.domain + "/fa/mobilenotification/" + lastIdMessage + "/" + G.GetSerialDevice(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!response.isNull("result")) {
                    try {
                        int result = response.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        String Title = response.getString("Title");
                        // Unlike NotificationAlarm, Description is required here: if it is
                        // missing, getString throws and the whole message is dropped without its
                        // id being saved.
                        String Description = response.getString("Description");
                        // A missing Id becomes 0 through optInt and is saved as the last mall id
                        // before the notification is posted.
                        int Id = response.optInt("Id");

                        SharedPanel.writelastIdMessageMall(Id);

                        new NotificationServiceMall().Notify(R.drawable.ic_logo, Title, Description);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
