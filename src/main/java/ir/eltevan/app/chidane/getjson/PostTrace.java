/*
 * Gathers device details from G's static state into one form and posts it asynchronously, ignoring
 * the reply. Building a PostTrace sends the trace at once. post is package-private so the
 * device-registration class can send the same form to its own URL.
 */
package ir.eltevan.app.chidane.getjson;

import android.content.pm.PackageManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.Urls;

/**
 * Reports this start of the app, with the device's details, to the trace endpoint.
 */
public class PostTrace {

    public PostTrace() {
        post(Urls.TRACE);
    }

    /**
     * Uses a new client per call, with the app's headers set by Utils. Both callbacks are empty,
     * so neither success nor failure reaches the caller.
     */
    static void post(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        Utils.SetHeaders(client);
        client.post(url, GetParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public static RequestParams GetParams() {
        RequestParams params = new RequestParams();
        params.put("Serial", G.GetSerialDevice());
        // currentActivity may be null here; GetScreenDevice then measures through the application
        // context.
        params.put("Size", G.GetScreenDevice(G.currentActivity));
        params.put("Version", G.GetVersionAndroid());
        // If the package manager cannot find this package, AppVersion is sent as 0 rather than
        // left out.
        try {
            params.put("AppVersion", G.context.getPackageManager().getPackageInfo(G.context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("AppVersion", 0);
        }
        params.put("Brand", G.GetBrandDevice());
        params.put("Mac", G.Mac());
        params.put("Ip", Utils.getIPAddress(true));
        return params;
    }
}
