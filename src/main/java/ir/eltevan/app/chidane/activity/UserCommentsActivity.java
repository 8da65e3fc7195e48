/*
 * Lists a product's comments and lets a logged-in user add one. onCreate reads the product id from
 * the intent and starts GetComments, which receives only that id. The floating button opens a
 * dialog if the user is logged in and otherwise shows a message. Submitting posts the text and
 * product id with the shop headers and a stored login cookie. On a 200 result the button shows
 * success, comments are fetched again and the dialog closes half a second later; any other result
 * shows an error on the button.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import ir.eltevan.app.chidane.custom.BaseAppCompactActivity;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.getjson.GetComments;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.ShowMessage;
import ir.eltevan.app.chidane.library.Urls;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

//User comments json
public class UserCommentsActivity extends BaseAppCompactActivity {
    public static LinearLayout lnrFloatBtnComments1;
    public static ImageView imgfloatBtnComments;
    public static TextView Commentsempty;
    public static ListView lstUserComments;
    /**
     * Set only when the intent has extras; otherwise it stays 0, and both GetComments and a later
     * submission use 0.
     */
    public int IdProduct;

    @Override
    protected void onResume() {
        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        new SetActionBar(this, actionBar, null);//Background, Title, etc

        G.currentActivity = UserCommentsActivity.this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_comments);
        G.currentActivity = this;
        CustomProgress customProgress = new CustomProgress();
        lstUserComments = (ListView) findViewById(R.id.lstUserComments);
        Commentsempty = (TextView) findViewById(R.id.Commentsempty);

        lnrFloatBtnComments1 = (LinearLayout) findViewById(R.id.lnrFloatBtnComments1);
        imgfloatBtnComments = (ImageView) findViewById(R.id.imgfloatBtnComments);

        Bundle extera = getIntent().getExtras();
        if (extera != null) {
            IdProduct = extera.getInt("Id");
            GetComments comments = new GetComments(IdProduct);
        }
        imgfloatBtnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on each tap, so logging in elsewhere and coming back is enough
                // to enable commenting.
                if (G.checkStateLogin()) {
                    openDialog();
                } else {
                    ShowMessage.show("لطفا برای ثبت نظر ابتدا وارد شوید");
                }

            }
        });
    }

    /**
     * Builds a new title-less, cancelable dialog on each call; the click handler captures its edit
     * text and button, so each dialog submits its own text.
     */
    private void openDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_comments);
        dialog.setCancelable(true);
        final EditText edtNewComments = (EditText) dialog.findViewById(R.id.edtNewComments);
        final ActionProcessButton btnSubmitComments = (ActionProcessButton) dialog.findViewById(R.id.btnSubmitComments);
        btnSubmitComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty text is sent; an empty one puts the button into its error state
                // with a message and makes no request.
                if (edtNewComments.getText().toString().length() > 0) {
                    // 50 puts the process button into its in-progress state while the request
                    // runs.
                    btnSubmitComments.setProgress(50);
                    submitComment();
                } else {
                    btnSubmitComments.setErrorText("لطفا نظر خود را وارد کنید");
                    // -1 is the button's error state and shows the error text set just above.
                    btnSubmitComments.setProgress(-1);
                }

            }

            // Reads the stored login token afresh on each submission and writes it into the shared
            // G.cookie before attaching it to a new cookie store.
            private void submitComment() {
                G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("shopid", Urls.SHOP_ID);
                client.addHeader("device", Urls.DEVICE_TYPE);

                PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
                // Secure, root-path cookie carrying the stored token, so the server can tie the
                // comment to the logged-in user.
                BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
                newCookie.setDomain("shop.example");
                newCookie.setPath("/");
                newCookie.setSecure(true);
                myCookieStore.addCookie(newCookie);
                client.setCookieStore(myCookieStore);

                RequestParams params = new RequestParams();
                // The text is read again here rather than reused from the check, and is sent
                // together with the captured IdProduct.
                params.put("Content", edtNewComments.getText().toString());
                params.put("ProductId", IdProduct);


                client.post("https://shop.example/api/comment", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        // Only 200 counts as success; another 2xx code leaves the button at 50 and
                        // the dialog open.
                        if (statusCode == 200) {
                            btnSubmitComments.setProgress(100);
                            GetComments comments = new GetComments(IdProduct);
                            // The dialog closes 500 ms later so the completed state of the button
                            // can be seen first.
                            G.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 500);

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        // A 200 code that reaches a failure callback is handled exactly like
                        // success. The same branch is repeated in both failure overloads below.
                        if (statusCode == 200) {
                            btnSubmitComments.setProgress(100);
                            GetComments comments = new GetComments(IdProduct);
                            G.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 500);
                        } else {

                            btnSubmitComments.setErrorText("مشکل در ثبت نظر");
                            btnSubmitComments.setProgress(-1);

                        }
                        // The base handler is called after the button state has been updated.
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        if (statusCode == 200) {
                            btnSubmitComments.setProgress(100);
                            GetComments comments = new GetComments(IdProduct);
                            G.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 500);
                        } else {
                            btnSubmitComments.setErrorText("مشکل در ثبت نظر");
                            btnSubmitComments.setProgress(-1);
                        }
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (statusCode == 200) {
                            btnSubmitComments.setProgress(100);
                            GetComments comments = new GetComments(IdProduct);
                            G.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            }, 500);
                        } else {
                            btnSubmitComments.setErrorText("مشکل در ثبت نظر");
                            btnSubmitComments.setProgress(-1);
                        }
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
            }
        });
        dialog.show();

    }
}
