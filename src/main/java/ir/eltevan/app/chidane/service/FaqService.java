/*
 * Fetches FAQ categories over HTTP and delivers them through an ApiHandler callback. getCategories
 * returns at once. The JSON array reply is mapped element by element into FaqCategory objects and
 * passed to handle, while each failure overload passes only the status code to handleError.
 */
package ir.eltevan.app.chidane.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import ir.eltevan.app.chidane.Models.FaqCategory;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.helper.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqService
{
    public void getCategories(final ApiHandler<ArrayList<FaqCategory>> faqCategoryApiHandler)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        // Headers must be set before get is called so that they go out with this request.
        Utils.SetHeaders(client);
        // The query asks the server to sort categories by Sort, highest first.
        client.get("http://shop-backend.example/api/faqCategory?$orderby=Sort%20desc", new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response)
            {
                super.onSuccess(statusCode, headers, response);

                ArrayList<FaqCategory> faqCategories = new ArrayList<>();
                // An empty array yields an empty list, and that empty list is still delivered to
                // handle.
                for (int i = 0; i < response.length(); i++)
                {
                    FaqCategory fc = new FaqCategory();
                    try
                    {
                        JSONObject obj = response.getJSONObject(i);
                        fc.map(obj);
                        faqCategories.add(fc);
                    }
                    catch (JSONException e)
                    {
                        // An element that fails to read or map is logged and dropped, and the
                        // remaining elements are still processed.
                        e.printStackTrace();
                    }
                }

                faqCategoryApiHandler.handle(faqCategories);
            }

            // The three onFailure overloads cover plain-text, JSON object and JSON array error
            // bodies, and all of them report only the status code.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                faqCategoryApiHandler.handleError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                faqCategoryApiHandler.handleError(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                faqCategoryApiHandler.handleError(statusCode);
            }
        });
    }

}
