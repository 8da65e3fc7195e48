/*
 * Shows the ads of the room held in G.Room as a scrolling list, under a toolbar with the room's
 * title and picture. onCreate first fills the toolbar, and finishes the screen if there is no
 * room. It then requests the ads asynchronously and wires three buttons: posting an ad, a call-us
 * dialog and the about screen. The adapter field is shared by the initial ads callback and the
 * add-ad callback, and whichever runs first creates it. Dialogs for members and phone numbers are
 * built through getDialog.
 */
package ir.eltevan.app.chidane.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.eltevan.app.chidane.Models.RoomAds;
import ir.eltevan.app.chidane.adapter.AdsFragment;
import ir.eltevan.app.chidane.adapter.RoomAdsAdapter;
import ir.eltevan.app.chidane.adapter.RoomMemberAdapter;
import ir.eltevan.app.chidane.custom.CustomProgress;
import ir.eltevan.app.chidane.helper.ApiHandler;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.library.SharedPanel;
import ir.eltevan.app.chidane.service.RoomAdsService;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class RoomAdsActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView roomPic, back;
    TextView roomName;
    RecyclerView adsList;
    private DisplayImageOptions options;
    RoomAdsAdapter adapter;
    Button ibAds, ibCallus, ibContact;


    /**
     * Stores this screen in the shared G state each time it returns to the foreground.
     */
    @Override protected void onResume() {
        super.onResume();
        G.currentActivity = this;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_ads);

        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The toolbar must be found before setToolbar runs, because setToolbar looks up its back
        // button, logo and title inside it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar();
        adsList = (RecyclerView) findViewById(R.id.adsList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this
                .getApplicationContext());

        // The stored user name is captured here and handed to the adapter when the ads arrive.
        final String un = SharedPanel.Read("User", "UserName");
        RoomAdsService service = new RoomAdsService();

        // The progress indicator is stopped on both the success and the error path, so a failed
        // request does not leave it running.
        final CustomProgress p = new CustomProgress();
        // The adapter is created only on success; until then it stays null, and the add-ads
        // handler makes an empty one if it is still missing.
        service.getAdses(new ApiHandler<ArrayList<RoomAds>>() {
            @Override public void handle(ArrayList<RoomAds> model) {
                adapter = new RoomAdsAdapter(model, getApplicationContext(), un);
                // The layout manager and item animator are attached only once the ads have loaded.
                adsList.setLayoutManager(mLayoutManager);
                adsList.setItemAnimator(new DefaultItemAnimator());
                adsList.setAdapter(adapter);
                p.Stop();
            }


            @Override public void handleError(int statusCode) {
                p.Stop();
            }
        });

        ibCallus = (Button) findViewById(R.id.callUs);
        ibAds = (Button) findViewById(R.id.addAds);
        ibContact = (Button) findViewById(R.id.contactUs);
        addClickHandler();
        callHanlder();
        adsListener();

    }

    /**
     * Binds the toolbar's back arrow, logo and title to G.Room. A null room finishes the activity,
     * and then the action bar is never set. Tapping the title loads the room's members into a
     * dialog.
     */
    private void setToolbar() {
        back = (ImageView) toolbar.findViewById(R.id.imgBackAction);
        roomPic = (ImageView) toolbar.findViewById(R.id.logo);
        roomName = (TextView) toolbar.findViewById(R.id.roomName);

        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        final RoomAds.Room room = G.Room;
        if (room != null) {
            roomName.setText(room.getTitle());
            // The picture is requested only when the link has non-whitespace text; otherwise the
            // logo keeps whatever the layout gives it.
            if (Utils.isNullOrWhitespace(room.getPicLink()) == false) {
                ImageLoader.getInstance().displayImage(Utils.BuildUrl(room.getPicLink()), roomPic);
            }

            // The dialog is shown at once, and its list fills in later when the members response
            // arrives. On error the list stays empty.
            roomName.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    final CustomProgress p = new CustomProgress();
                    final Dialog d = getDialog(R.layout.members_room);
                    final RecyclerView rv = (RecyclerView) d.findViewById(R.id.rvMembers);
                    rv.setLayoutManager(new LinearLayoutManager(RoomAdsActivity.this));
                    RoomAdsService service = new RoomAdsService();
                    service.getMembers(new ApiHandler<ArrayList<RoomAds.Dealer>>() {
                        @Override public void handle(ArrayList<RoomAds.Dealer> model) {
                            rv.setAdapter(new RoomMemberAdapter(RoomAdsActivity.this, model));
                            p.Stop();
                        }

                        @Override public void handleError(int statusCode) {
                            p.Stop();
                        }
                    });
                    d.show();
                }
            });
            setSupportActionBar(toolbar);
        }
        else {
            finish();
        }
    }

    /**
     * Builds a titleless dialog from the layout, full width and as tall as its content.
     * requestWindowFeature has to come before setContentView, or Android rejects it.
     */
    @NonNull private Dialog getDialog(int layoutId) {
        Dialog d = new Dialog(this);
        Window window = d.getWindow();
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layoutId);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return d;
    }

    /**
     * Opens the ad form as a dialog fragment. When it reports a new ad, the ad is added to the
     * shared adapter and the list scrolls back to its first row.
     */
    private void adsListener() {
        ibAds.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                final AdsFragment tf = AdsFragment.getInstance(0);
                tf.setHandler(new ApiHandler<RoomAds>() {
                @Override
                public void handle(RoomAds model) {
                    // If the initial ads request has not succeeded, the list starts empty here.
                    if (adapter == null) {
                        adapter = new RoomAdsAdapter(new ArrayList<RoomAds>(), getApplicationContext(), SharedPanel.Read("User", "UserName"));
                        adsList.setLayoutManager(new LinearLayoutManager(RoomAdsActivity.this));
                        adsList.setAdapter(adapter);
                    }
                    // The form is dismissed and the progress is stopped only after the ad has been
                    // inserted.
                    adapter.insertAds(model);
                    tf.dismiss();
                    adsList.scrollToPosition(0);
                    CustomProgress.Stop();
                }

                @Override
                public void handleError(int statusCode) {
                    CustomProgress.Stop();
                }
                });
                tf.show(fm, "TTTT");
            }
        });
    }

    /**
     * Shows a dialog with three rows that dial Phone1, Phone2 and cell_number. ACTION_DIAL only
     * opens the dialer with the number filled in and places no call.
     */
    private void callHanlder() {
        ibCallus.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Dialog d = getDialog(R.layout.view_call_us);

                final LinearLayout ll1 = (LinearLayout) d.findViewById(R.id.ll1);
                LinearLayout ll2 = (LinearLayout) d.findViewById(R.id.ll2);
                LinearLayout ll3 = (LinearLayout) d.findViewById(R.id.ll3);

                ll1.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + MySettings.Phone1));
                        startActivity(intent);
                    }
                });
                ll2.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + MySettings.Phone2));
                        startActivity(intent);
                    }
                });
                ll3.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + MySettings.cell_number));
                        startActivity(intent);
                    }
                });
                d.show();
            }
        });
    }

    private void addClickHandler() {
        ibContact.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(RoomAdsActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Chooses a number from the view's tag: "1" gives Phone1, "2" gives Phone2 and "3" gives
     * cell_number. Any other tag leaves phone empty, so the dialer opens with just "tel:".
     */
    public void callManager(View view) {
        String tag = (String) view.getTag();
        String phone = "";
        switch (tag) {
            case "1":
                phone = MySettings.Phone1;
                break;
            case "2":
                phone = MySettings.Phone2;
                break;
            case "3":
                phone = MySettings.cell_number;
                break;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}
