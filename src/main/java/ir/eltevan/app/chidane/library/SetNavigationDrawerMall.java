/*
 * Sets up the mall navigation drawer inside a given DrawerLayout. The constructor looks up the
 * drawer's text views and two list views, shows either the login entry or the user name and logout
 * entries depending on the stored login state, attaches a message-count badge, and then installs
 * the tap handlers. Most handlers point the global Urls.SHOP_ID at the mall and then start another
 * activity. The views and the badge are held in static fields, so every new instance replaces
 * them, and the static SetBadge can only work after a constructor has created the badge.
 */
package ir.eltevan.app.chidane.library;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;

import ir.eltevan.app.chidane.activity.AboutActivity;
import ir.eltevan.app.chidane.activity.MallListCategoryActivity;
import ir.eltevan.app.chidane.activity.MallMainActivity;
import ir.eltevan.app.chidane.activity.MessagesActivity;
import ir.eltevan.app.chidane.activity.NewsActivity;
import ir.eltevan.app.chidane.activity.ProfileActivity;
import ir.eltevan.app.chidane.activity.SettingsActivity;
import ir.eltevan.app.chidane.activity.ShopGalleryGroupActivity;
import ir.eltevan.app.chidane.activity.WelcomeActivity;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;

import java.io.File;

import www.photonsec.ir.R;

public class SetNavigationDrawerMall {
    private Activity activity;
    /**
     * Static fields are shared by all instances: each construction overwrites them, so they always
     * hold the views of the most recently built drawer.
     */
    public static TextView txtMessagesDrawerMall;
    public static DrawerLayout drawerLayout;
    private ScrollView scrollDrawerMall;
    private TextView txtLoginDrawerMall;
    private TextView txtUserNameDrawerMall;
    private TextView txtHomeDrawerMall;
    private TextView txtVideoDrawerMall;
    private TextView txtListCategoryDrawerMall;
    private TextView txtGoNewsDrawerMall;
    private TextView txtContactDrawerMall;
    private TextView txtSettingsDrawerMall;
    private TextView txtShareAppDrawerMall;
    private TextView txtLogoutDrawerMall;
    public static ExpandableHeightListView lstMenuPart1Mall;
    public static ExpandableHeightListView lstMenuPart2Mall;
    public static BadgeView badge;

    /**
     * The layout must already contain every drawer view, because initialize calls methods on each
     * lookup result straight away. Passing a layout that lacks one of these IDs throws.
     */
    public SetNavigationDrawerMall(Activity activity, DrawerLayout drawerLavayout) {
        this.activity = activity;
        this.drawerLayout = drawerLavayout;
        initialize();
    }

    private void initialize() {
        G.isDrawerMall = true;
        txtLoginDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtLoginDrawerMall);
        txtHomeDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtGoHomeDrawerMall);
        txtVideoDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtVideoDrawerMall);
        txtUserNameDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtUserNameDrawerMall);
        txtListCategoryDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtListCategoryDrawerMall);
        txtLogoutDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtLogoutDrawerMall);
        txtContactDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtContactDrawerMall);
        txtMessagesDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtMessagesDrawerMall);
        txtSettingsDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtSettingsDrawerMall);
        txtShareAppDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtShareAppDrawer1);
        txtGoNewsDrawerMall = (TextView) drawerLayout.findViewById(R.id.txtGoNewsDrawerMall);
        scrollDrawerMall = (ScrollView) drawerLayout.findViewById(R.id.scrollDrawerMall);
        lstMenuPart1Mall = (ExpandableHeightListView) drawerLayout.findViewById(R.id.lstMenuPart1Mall);
        lstMenuPart2Mall = (ExpandableHeightListView) drawerLayout.findViewById(R.id.lstMenuPart2Mall);
        lstMenuPart1Mall.setExpanded(true);
        lstMenuPart2Mall.setExpanded(true);
        // The badge is attached to the messages label. SetBadge dereferences the static badge, so
        // calling it before any constructor has reached this line fails.
        badge = new BadgeView(G.context);
        badge.setTargetView(txtMessagesDrawerMall);
        // The count is styled and shown only when ReadStatusNotification returns false. Otherwise
        // the badge exists but is left unstyled here.
        if (!SharedPanel.ReadStatusNotification()) {
            SetBadge();
        }
        boolean StateLogin = SharedPanel.ReadStateLogin();
        // The two login states are mirror images: logged in hides Login and shows the user's
        // stored first name plus Logout, and logged out does the reverse. The logout handler
        // repeats the logged-out branch so the drawer updates without being rebuilt.
        if (StateLogin == true) {

            txtLoginDrawerMall.setVisibility(View.GONE);
            txtUserNameDrawerMall.setVisibility(View.VISIBLE);
            txtLogoutDrawerMall.setVisibility(View.VISIBLE);
            txtUserNameDrawerMall.setText(SharedPanel.Read("User", "FirstName"));
        } else {
            txtLoginDrawerMall.setVisibility(View.VISIBLE);
            txtUserNameDrawerMall.setVisibility(View.GONE);
            txtLogoutDrawerMall.setVisibility(View.GONE);
        }
        SetOnClick();
    }

    /**
     * Installs one listener per entry. Click listeners handle plain navigation, while Login, Home
     * and the category list use touch listeners so they can also change their background while
     * pressed.
     */
    private void SetOnClick() {
        txtGoNewsDrawerMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Urls.SHOP_ID is a global, so it is reset to the mall's ID before each such
                // navigation. Otherwise it would keep whatever shop was selected last.
                Urls.SHOP_ID = Urls.SHOP_ID_MALL;
                Intent intent = new Intent(G.context, NewsActivity.class);
                activity.startActivity(intent);
            }
        });
        txtUserNameDrawerMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Urls.SHOP_ID = Urls.SHOP_ID_MALL;
                Intent intent = new Intent(G.context, ProfileActivity.class);
                activity.startActivity(intent);
            }
        });
        txtContactDrawerMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Urls.SHOP_ID = Urls.SHOP_ID_MALL;
                Intent it = new Intent(G.context, AboutActivity.class);
                activity.startActivity(it);
            }
        });
        // Logging out clears the in-memory cookie, the login flag, the stored user name and
        // password, and the stored "pk" value that the blog drawer later reads back as its cookie.
        // It also calls G.saveLoginInfo with empty values and deletes the cached orders file.
        txtLogoutDrawerMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.cookie = "";
                SharedPanel.WriteStateLogin(false);
                SharedPanel.Write("User", "UserName", "");
                SharedPanel.Write("User", "Password", "");
                SharedPanel.Write("INFOLOGIN", "pk", "");
                G.cookie = "";
                File file = new File(G.DIR_FILE_JSON + "orders.dll");
                // The cached orders file is removed only if it exists, so logging out twice does
                // not fail here.
                if (file.exists())
                    file.delete();
                G.saveLoginInfo(null, "", "");
                txtLoginDrawerMall.setVisibility(View.VISIBLE);
                txtUserNameDrawerMall.setVisibility(View.GONE);
                txtLogoutDrawerMall.setVisibility(View.GONE);
            }
        });
        // While the finger is down the entry shows a highlight colour. Lifting the finger restores
        // the normal colour and opens the welcome screen.
        txtLoginDrawerMall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtLoginDrawerMall.setBackgroundResource(R.color.selected_default);
                        break;
                    case MotionEvent.ACTION_UP:
                        txtLoginDrawerMall.setBackgroundResource(R.color.background_action_bar);
                        Intent it = new Intent(G.context, WelcomeActivity.class);
                        activity.startActivity(it);
                        break;
                }
                // Returning true consumes every touch event, so the view never gets a normal
                // click; navigation happens only through the ACTION_UP branch.
                return true;
            }
        });
        txtMessagesDrawerMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Urls.SHOP_ID = Urls.SHOP_ID_MALL;
                Intent intent = new Intent(G.context, MessagesActivity.class);
                activity.startActivity(intent);
            }
        });
        txtSettingsDrawerMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Urls.SHOP_ID = Urls.SHOP_ID_MALL;
                Intent intent = new Intent(G.context, SettingsActivity.class);
                activity.startActivity(intent);
            }
        });
        txtHomeDrawerMall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtHomeDrawerMall.setBackgroundResource(R.color.selected_black);
                        break;
                    case MotionEvent.ACTION_UP:
                        txtHomeDrawerMall.setBackgroundResource(R.color.background_drawer);
                        Intent intent = new Intent(G.context, MallMainActivity.class);
                        activity.startActivity(intent);
                        // Home finishes the current activity after starting the main mall screen,
                        // so that screen replaces the current one instead of stacking on top of
                        // it.
                        activity.finish();
                        break;
                }
                return true;
            }
        });
        txtListCategoryDrawerMall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtListCategoryDrawerMall.setBackgroundResource(R.color.selected_black);
                        break;
                    case MotionEvent.ACTION_UP:
                        txtListCategoryDrawerMall.setBackgroundResource(R.color.background_drawer);
                        Intent intent = new Intent(G.context, MallListCategoryActivity.class);
                        // Category ID 0 is passed together with a fixed title string. This
                        // handler, unlike most others, does not touch Urls.SHOP_ID.
                        intent.putExtra("IdCategory", 0);
                        intent.putExtra("TitleCategory", "لیست فروشگاه ها");
                        activity.startActivity(intent);
                        break;
                }
                return true;
            }
        });
        txtVideoDrawerMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Urls.SHOP_ID = Urls.SHOP_ID_MALL;
                // The gallery intent is built with the activity as context instead of G.context,
                // and it carries a fixed "Title" extra.
                Intent intent = new Intent(activity, ShopGalleryGroupActivity.class);
                intent.putExtra("Title", "گالری");
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Styles the badge as a small right-to-left green circle with white text, then shows or hides
     * it based on the global counter G.iBadgeMessage.
     */
    public static void SetBadge() {
        badge.setMaxHeight(38);
        badge.setMaxWidth(38);
        badge.setTextSize(11);
        badge.setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        badge.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        badge.setTextColor(G.context.getResources().getColor(R.color.white));
        badge.setBackgroundResource(R.drawable.circle_green);
        // For example, a count of 3 shows the text "3". A count of 0 or below, such as -2, hides
        // the badge, sets its text to "0" and resets the counter to 0.
        if (G.iBadgeMessage >= 1) {
            badge.setText("" + G.iBadgeMessage);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
            badge.setText("0");
            G.iBadgeMessage = 0;
        }
    }

}
