/*
 * Contract for sending POST and GET requests with parameters, with results delivered to a loopj
 * response handler.
 */
package ir.eltevan.app.chidane.Abstract;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public interface IRestClient {
    void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler);

    void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler);
}
