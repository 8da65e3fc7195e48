/*
 * Shows the active poll to a signed-in user and sends that user's vote. onCreate wires the views
 * and, when G already holds a login cookie, calls getPoll. getPoll fills the shared lists
 * G.item_poll_answer and G.item_poll_group, which both the options adapter and the vote request
 * read. Tapping an option in ListAdapter stores its id in the static idOid, and the vote button
 * calls sendPoll only when a cookie is stored and idOid is not 0. If the user has already voted,
 * the poll has expired or the vote goes through, the screen opens ReviewPollActivity and finishes.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import fr.ganfra.materialspinner.MaterialSpinner;

import ir.eltevan.app.chidane.adapter.AdapterPollGroupSpinner;
import ir.eltevan.app.chidane.anim.ExplodeAnimation;
import ir.eltevan.app.chidane.anim.ScaleInAnimation;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SetActionBar;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.library.Urls;
import ir.eltevan.app.chidane.service.ItemPollAnswer;
import ir.eltevan.app.chidane.service.ItemPollGroups;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import www.photonsec.ir.R;

public class PollActivity extends AppCompatActivity {
	ExpandableHeightListView lstOptions;
	TextView txtQuestion, txtNotPermitionSingleProduct, txtEmptyPoll;
	MaterialSpinner spinnerGroupPoll;
	ImageView imgSelectGroupPoll;
	/**
	 * These are static so the option listener in ListAdapter and sendPoll share them. idOid is the
	 * chosen option id, with 0 meaning none chosen. idGid ends up as the Id of the last group
	 * parsed by getPoll. onCreate resets both to 0 because static values outlive an earlier
	 * instance of this screen.
	 */
	public static int idOid = 0, idGid = 0;
	/**
	 * Set from the question Id in getPoll's success handler and used in the vote path, so a vote
	 * sent before that response would target question 0.
	 */
	int idQuestion;
	/**
	 * WithMsg comes from the question: it decides whether the message box is shown and is passed
	 * on to ReviewPollActivity. expired, together with voted, decides whether the poll is shown at
	 * all.
	 */
	boolean expired, WithMsg;
	ActionProcessButton btnAddPoll;
	LinearLayout lnrGroupsPoll, lnrNotAccessPoll, lnrMainPoll, lnrLoginNotAccessPoll;
	EditText edtMessagePoll;
	@Override
	protected void onResume() {
		// The action bar is rebuilt and G.currentActivity is set again on every resume, because
		// showSnackBar and dialogQuestion attach to G.currentActivity and would otherwise use
		// whichever screen set it last.
		ActionBar actionBar = getSupportActionBar();
		SetActionBar s = new SetActionBar(this, actionBar, null);
		G.currentActivity = this;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poll);
		G.currentActivity = this;
		
		lstOptions = (ExpandableHeightListView) findViewById(R.id.lstVoteAnswer);
		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		txtNotPermitionSingleProduct = (TextView) findViewById(R.id.txtNotPermitionSingleProduct);
		txtEmptyPoll = (TextView) findViewById(R.id.txtEmptyPoll);
		spinnerGroupPoll = (MaterialSpinner) findViewById(R.id.spinnerGroupPoll);

		btnAddPoll = (ActionProcessButton) findViewById(R.id.btnAddPoll);
		
		edtMessagePoll = (EditText) findViewById(R.id.edtMessagePoll);
		lnrMainPoll = (LinearLayout) findViewById(R.id.lnrMainPoll);
		lnrNotAccessPoll = (LinearLayout) findViewById(R.id.lnrNotAccessPoll);
		lnrLoginNotAccessPoll = (LinearLayout) findViewById(R.id.lnrLoginNotAccessPoll);
		lnrGroupsPoll = (LinearLayout) findViewById(R.id.lnrGroupsPoll);
		imgSelectGroupPoll = (ImageView) findViewById(R.id.imgSelectGroupPoll);
		lstOptions.setExpanded(true);
		idOid = 0;
		idGid = 0;
		// Concatenating with an empty string turns ForbidText into a String whatever its declared
		// type.
		txtNotPermitionSingleProduct.setText(MySettings.ForbidText + "");
		
		btnAddPoll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cookie is read again at tap time, so a login made after this screen opened
				// still counts; an empty value opens the login/register dialog instead of voting.
				G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
				if (G.cookie.length() <= 0) {
					dialogQuestion();
				} else {
					// A progress of -1 puts the button into its error state showing the given
					// text; 50 shows it busy while sendPoll runs, and the response handlers then
					// set 100 or -1.
					if (idOid == 0) {
						btnAddPoll.setErrorText("لطفا یک پاسخ را انتخاب کنید");
						btnAddPoll.setProgress(-1);
					} else {
						btnAddPoll.setProgress(50);
						sendPoll();
					}
				}
			}
		});
		
		// This checks the value G held when the screen opened, without reading storage again. With
		// no cookie only the no-access panel shows and getPoll is never called.
		if (G.cookie.length() > 0) {
			lnrNotAccessPoll.setVisibility(View.GONE);
			// The progress started here is closed by CustomProgress.Stop in getPoll's handlers or
			// in the adapter's getView.
			CustomProgress c = new CustomProgress();
			getPoll();
		} else {

			lnrNotAccessPoll.setVisibility(View.VISIBLE);
		}

		lnrLoginNotAccessPoll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login opens as a new screen and this one finishes.
				Intent intent = new Intent(G.context, LoginActivity.class);
				startActivity(intent);
				PollActivity.this.finish();
			}
		});

	}

	/**
	 * Posts the vote for idQuestion with option idOid, a group id and an optional message. The
	 * stored login value is sent as the application cookie for the shop domain, together with the
	 * shopid and device headers, the same way getPoll sends them.
	 */
	private void sendPoll() {

		G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
		client.setCookieStore(myCookieStore);
		BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
		newCookie.setDomain("shop.example");
		newCookie.setPath("/");
		newCookie.setSecure(true);
		myCookieStore.addCookie(newCookie);
		client.addHeader("shopid", Urls.SHOP_ID);
		client.addHeader("device", Urls.DEVICE_TYPE);
		RequestParams params = new RequestParams();

		String msg = edtMessagePoll.getText().toString();
		// An empty message is sent as the literal text "null", so the msg parameter is always
		// present.
		if (msg.length() == 0) {
			msg = "null";
		}
		params.put("msg", msg);
		// If the spinner has a selection (position 0 or above), that position indexes
		// G.item_poll_group. Otherwise idGid is used. Example: groups with Ids 4 and 9 and nothing
		// picked sends gid 9.
		params.put("gid", spinnerGroupPoll.getSelectedItemPosition() < 0 ? idGid : G.item_poll_group.get(spinnerGroupPoll.getSelectedItemPosition()).id);
		params.put("oid", idOid);

		client.post("https://shop.example/api/question/" + idQuestion + "/vote", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				edtMessagePoll.setText("");
				btnAddPoll.setProgress(100);
				Intent intent = new Intent(G.context, ReviewPollActivity.class);
				intent.putExtra("WithMsg", WithMsg);
				startActivity(intent);
				finish();
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The library can report a 200 through a failure callback when the body is not a
				// JSON object. Any 200 here is still treated as a recorded vote; other codes put
				// the button in its error state.
				super.onFailure(statusCode, headers, responseString, throwable);
				if (statusCode != 200) {
					btnAddPoll.setErrorText("مشکل در ثبت رای");
					btnAddPoll.setProgress(-1);
				} else {
					btnAddPoll.setProgress(100);
					edtMessagePoll.setText("");
					Intent intent = new Intent(G.context, ReviewPollActivity.class);
					intent.putExtra("WithMsg", WithMsg);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Same rule as the String overload, for failures that carry a parsed JSON object.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (statusCode != 200) {
					btnAddPoll.setErrorText("مشکل در ثبت رای");
					btnAddPoll.setProgress(-1);
				} else {
					btnAddPoll.setProgress(100);
					edtMessagePoll.setText("");
					Intent intent = new Intent(G.context, ReviewPollActivity.class);
					intent.putExtra("WithMsg", WithMsg);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				// Same rule again, for failures that carry a JSON array.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (statusCode != 200) {
					btnAddPoll.setErrorText("مشکل در ثبت رای");
					btnAddPoll.setProgress(-1);
				} else {
					btnAddPoll.setProgress(100);
					edtMessagePoll.setText("");
					Intent intent = new Intent(G.context, ReviewPollActivity.class);
					intent.putExtra("WithMsg", WithMsg);
					startActivity(intent);
					finish();
				}
			}
		});

	}

	/**
	 * Loads the active poll. The shared lists are emptied first so that a reload cannot append to
	 * stale entries. The response is read as a JSON object with Options, groups, question and
	 * voted.
	 */
	private void getPoll() {
		G.item_poll_answer.clear();
		G.item_poll_group.clear();

		G.cookie = SharedPanel.Read("INFOLOGIN", "pk", "");
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(G.context);
		client.setCookieStore(myCookieStore);
		BasicClientCookie newCookie = new BasicClientCookie(".AspNet.ApplicationCookie", G.cookie);
		newCookie.setDomain("shop.example");
		newCookie.setPath("/");
		newCookie.setSecure(true);
		myCookieStore.addCookie(newCookie);
		client.addHeader("shopid", Urls.SHOP_ID);
		client.addHeader("device", Urls.DEVICE_TYPE);

		client.get("https://shop.example/api/question/active", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				JSONArray options = response.optJSONArray("Options");
				JSONArray groups = response.optJSONArray("groups");
				JSONObject question = response.optJSONObject("question");
				// optBoolean yields false when the key is absent, so a missing voted flag counts
				// as not voted.
				boolean voted = response.optBoolean("voted");

				txtQuestion.setText(question.optString("Title", ""));
				idQuestion = question.optInt("Id", 0);
				WithMsg = question.optBoolean("WithMsg");
				expired = question.optBoolean("expired");
				
				// The poll is shown only if the user has not voted and it has not expired; in
				// every other case the user goes straight to ReviewPollActivity.
				if (!voted && !expired) {
					if (WithMsg) {
						edtMessagePoll.setVisibility(View.VISIBLE);
					} else {
						edtMessagePoll.setVisibility(View.GONE);
					}

					for (int i = 0; i < options.length(); i++) {
						JSONObject jsonObject = options.optJSONObject(i);
						String optionsTitle = jsonObject.optString("Title", "");
						int optionsId = jsonObject.optInt("Id", 0);
						ItemPollAnswer object = new ItemPollAnswer();
						object.name = optionsTitle;
						object.id = optionsId;
						G.item_poll_answer.add(object);

					}
					for (int i = 0; i < groups.length(); i++) {
						JSONObject jsonObject = groups.optJSONObject(i);
						String optionsTitle = jsonObject.optString("Name", "");
						int optionsId = jsonObject.optInt("Id", 0);
						ItemPollGroups pollGroups = new ItemPollGroups();
						pollGroups.name = optionsTitle;
						pollGroups.id = optionsId;
						// Each pass overwrites idGid, so after the loop it holds the last group's
						// Id, which sendPoll uses when no spinner item is selected.
						idGid = pollGroups.id;
						G.item_poll_group.add(pollGroups);
					}
					// With no groups, the group row is hidden and the spinner gets no adapter. Its
					// selected position then stays -1, so sendPoll sends idGid, which is still 0
					// from onCreate because the loop never ran.
					if (G.item_poll_group.size() > 0) {
						spinnerGroupPoll.setAdapter(new AdapterPollGroupSpinner());

					} else {
						lnrGroupsPoll.setVisibility(View.GONE);
					}
					// The adapter's getView reads rows from G.item_poll_answer directly, the same
					// list passed here, so positions line up.
					lstOptions.setAdapter(new ListAdapter(G.context, R.layout.item_poll, G.item_poll_answer));
					CustomProgress.Stop();
					lnrMainPoll.setVisibility(View.VISIBLE);

					// Tapping the arrow image opens the spinner as if the spinner itself were
					// tapped.
					imgSelectGroupPoll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							spinnerGroupPoll.performClick();
						}
					});
				} else {
					Intent intent = new Intent(G.context, ReviewPollActivity.class);
					intent.putExtra("WithMsg", WithMsg);
					startActivity(intent);
					finish();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A 404 means there is no active poll, so the empty-poll text is shown. Any other
				// failure shows the connection snackbar on the current activity's window.
				if (statusCode == 404) {
					txtEmptyPoll.setVisibility(View.VISIBLE);
					CustomProgress.Stop();
				} else {
					txtEmptyPoll.setVisibility(View.GONE);
					showSnackBar(G.currentActivity.getWindow().getDecorView());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (statusCode == 404) {
					txtEmptyPoll.setVisibility(View.VISIBLE);
					CustomProgress.Stop();
				} else {
					txtEmptyPoll.setVisibility(View.GONE);
					showSnackBar(G.currentActivity.getWindow().getDecorView());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (statusCode == 404) {
					txtEmptyPoll.setVisibility(View.VISIBLE);
					CustomProgress.Stop();
				} else {
					txtEmptyPoll.setVisibility(View.GONE);
					showSnackBar(G.currentActivity.getWindow().getDecorView());
				}
			}
		});

	}

	/**
	 * Gives single-choice behaviour to RadioButtons that sit in separate list rows. It remembers
	 * the last tapped button and its position, unchecks that button when another row is tapped,
	 * and writes the tapped option's id into idOid.
	 */
	public class ListAdapter extends ArrayAdapter<ItemPollAnswer> {

		public ListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public ListAdapter(Context context, int resource, List<ItemPollAnswer> items) {
			super(context, resource, items);
		}

		private RadioButton mSelectedRB;
		/**
		 * -1 means no row has been tapped yet.
		 */
		private int mSelectedPosition = -1;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.item_poll, null);
			}
			// The row is read from the shared G list rather than through getItem; both refer to
			// the list passed to the constructor.
			final ItemPollAnswer p = G.item_poll_answer.get(position);

			final RadioButton radioAnswer = (RadioButton) v.findViewById(R.id.radioAnswer);

			if (p != null) {
				radioAnswer.setText(p.name);
			}
			// The listener is set again on every bind, so the captured position and option always
			// match the row now shown in a recycled view.
			radioAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Example: tap row 0, then row 2. Row 0's button is unchecked,
					// mSelectedPosition becomes 2 and idOid becomes option 2's id. Tapping the
					// same row again leaves it checked.
					if (position != mSelectedPosition && mSelectedRB != null) {
						mSelectedRB.setChecked(false);
					}
					mSelectedPosition = position;
					mSelectedRB = (RadioButton) v;
					idOid = p.id;
				}
			});

			CustomProgress.Stop();
			return v;
		}
	}

	/**
	 * Shows a snackbar that stays until dismissed, with the connection error text and a refresh
	 * label, laid out right to left. The last argument to SnackbarManager.show is 0 when
	 * SharedPanel.ReadLeftToRight is true and 1 otherwise.
	 */
	public void showSnackBar(View view) {
		CustomProgress.Stop();
		Snackbar snackbar = Snackbar.with(G.context).duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
				.text(G.context.getResources().getString(R.string.error_connecting_to_the_internet))
				.actionLabel(G.context.getResources().getString(R.string.refresh)).actionListener(new ActionClickListener() {
					@Override
					public void onActionClicked(Snackbar snackbar) {

					}
				});

		snackbar.setTextDirection(View.TEXT_DIRECTION_RTL);
		snackbar.actionColor(G.context.getResources().getColor(R.color.title_color_button));

		snackbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		boolean b = SharedPanel.ReadLeftToRight();
		if (b) {
			SnackbarManager.show(snackbar, G.currentActivity, 0);
		} else {
			SnackbarManager.show(snackbar, G.currentActivity, 1);
		}

	}

	/**
	 * Builds the login/register prompt on G.currentActivity; it is shown when the vote button is
	 * tapped with no stored cookie. The question text is hidden and the shopping-information
	 * button is removed, so only register and login remain.
	 */
	private static void dialogQuestion() {
		final Dialog dialog = new Dialog(G.currentActivity);
		// Android requires requestFeature before setContentView; calling it later throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_question_account);
		dialog.setCancelable(true);

		Window window = dialog.getWindow();
		// A transparent window background lets only the layout's own drawing show, and the window
		// wraps its content at the centre.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		final LinearLayout lnr_main_dialog_question = (LinearLayout) dialog.findViewById(R.id.lnr_main_dialog_question);
		Button btnGoLoginDialogQuestion = (Button) dialog.findViewById(R.id.btnGoLoginDialogQuestion);
		Button btnGoShoppingInformationDialogQuestion = (Button) dialog.findViewById(R.id.btnGoShoppingInformationDialogQuestion);
		Button btnRegisterDialogQuestion = (Button) dialog.findViewById(R.id.btnRegisterDialogQuestion);
		TextView txt = (TextView) dialog.findViewById(R.id.txtDialogQuestion);
		txt.setVisibility(View.INVISIBLE);
		ScaleInAnimation scale = new ScaleInAnimation(lnr_main_dialog_question);
		scale.animate();

		btnRegisterDialogQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExplodeAnimation explodeAnimation = new ExplodeAnimation(lnr_main_dialog_question);
				explodeAnimation.animate();

				// The next screen starts 500 ms after the explode animation begins, so the
				// animation runs before the dialog is dismissed.
				G.HANDLER.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(G.context, RegisterActivity.class);
						G.currentActivity.startActivity(intent);
						dialog.dismiss();

					}
				}, 500);

			}
		});

		btnGoLoginDialogQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExplodeAnimation explodeAnimation = new ExplodeAnimation(lnr_main_dialog_question);
				explodeAnimation.animate();

				G.HANDLER.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(G.context, LoginActivity.class);
						G.currentActivity.startActivity(intent);
						dialog.dismiss();
					}
				}, 500);

			}
		});

		btnGoShoppingInformationDialogQuestion.setVisibility(View.GONE);

		dialog.show();

	}
}
