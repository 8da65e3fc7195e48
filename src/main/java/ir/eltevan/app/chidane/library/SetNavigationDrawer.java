/*
 * Builds and drives an app's side navigation drawer: it finds the drawer's menu views, sets which
 * entries show from feature flags in MySettings and the stored login state, and wires each entry
 * to start an activity. The constructor runs initialize, which sets up the arrow animations, binds
 * views, seeds the message badge, applies the first visibility pass, then calls showControl and
 * SetOnClick in that order. Views, the host activity, the badge and the arrow state are static, so
 * showControl and SetBadge can be called from elsewhere, but only after a constructor has bound
 * them. Tapping the login row, when logged in, switches between the main menu and an account menu.
 */
package ir.eltevan.app.chidane.library;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;

import ir.eltevan.app.chidane.activity.AboutActivity;
import ir.eltevan.app.chidane.activity.AllCategoriesActivity;
import ir.eltevan.app.chidane.activity.BlogPostsActivity;
import ir.eltevan.app.chidane.activity.BrandsActivity;
import ir.eltevan.app.chidane.activity.DistributionCompanyActivity;
import ir.eltevan.app.chidane.activity.FaqActivity;
import ir.eltevan.app.chidane.activity.FaqCategoryActivity;
import ir.eltevan.app.chidane.activity.HomeActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.activity.MessagesActivity;
import ir.eltevan.app.chidane.activity.MissionActivity;
import ir.eltevan.app.chidane.activity.NewsActivity;
import ir.eltevan.app.chidane.activity.OrderTrackingActivity;
import ir.eltevan.app.chidane.activity.OrdersActivity;
import ir.eltevan.app.chidane.activity.PollActivity;
import ir.eltevan.app.chidane.activity.ProfileActivity;
import ir.eltevan.app.chidane.activity.SettingsActivity;
import ir.eltevan.app.chidane.activity.ShopGalleryGroupActivity;
import ir.eltevan.app.chidane.activity.ShoppingCartActivity;
import ir.eltevan.app.chidane.activity.UserRateActivity;
import ir.eltevan.app.chidane.activity.WelcomeActivity;
import ir.eltevan.app.chidane.custom.ExpandableHeightListView;

import java.io.File;

import www.photonsec.ir.R;

/**
 * One instance is made per drawer, but its static fields hold the views of whichever drawer was
 * built last. A later construction rebinds every static view, so static calls then act on that
 * newest drawer.
 */
public class SetNavigationDrawer {
    /**
     * Every entry's listener starts its activity from here. Because this is an Activity, no
     * new-task flag is needed. Each constructor call overwrites it.
     */
    public static Activity activity;
    /**
     * Read once in initialize and only set again by the logout listener. It decides whether a tap
     * on the login row toggles the account menu or opens WelcomeActivity.
     */
    boolean StateLogin;
    /**
     * True while the main menu shows and the arrow sits at its unrotated pose. False while the
     * account entries (profile, logout, cart, user rate) show instead.
     */
    public static boolean stateArrowDown;

    public static LinearLayout lnrLoginDrawer, lnrMainNavigationDrawer;
    public static ScrollView scrollDrawer;
    public static ExpandableHeightListView lstMenuPart1, lstMenuPart2;

    /**
     * Drawer entries bound in initialize. They are static so that the static showControl can
     * change their visibility without an instance.
     */
    public static TextView txtHomeDrawer, txtGoBrands, txtGoFavorites, txtProfileDrawer,
            txtVideoDrawer, txtGoBlogDrawer, txtMessagesDrawer, txtUserNameDrawer, txtSettingsDrawer,
            txtGoFaq, txtContactDrawer, txtOrderTrackingDrawer, txtShareAppDrawer, txtGoMission,
            txtLoginDrawer, txtLogoutDrawer, txtGoPoll, txtListCompanyDrawer, txtShoppingCartDrawer, txtGoNewsDrawer,
            txtListCategoryDrawer, txtGoUserRate, txtGoOrdersDrawer;

    public static ImageView imgArrowDropDownDrawer;
    /**
     * Attached to the messages entry. It is static so that SetBadge can refresh the unread count
     * from outside this class.
     */
    public static BadgeView badge;
    /**
     * Plays when the account menu opens, turning the arrow 0 to 180 degrees. Only the
     * constructor's instance uses it.
     */
    RotateAnimation animUp;
    /**
     * Plays when returning to the main menu, turning the arrow 180 back to 0.
     */
    public static RotateAnimation animDown;
    public static DrawerLayout drawerLayout;

    /**
     * Does all of its work in the constructor. The drawer must already hold the inflated layout,
     * because every view is looked up inside it right away.
     */
    public SetNavigationDrawer(Activity activity, DrawerLayout drawer) {
        SetNavigationDrawer.activity = activity;
        drawerLayout = drawer;

        initialize();
    }

    private void initialize() {

        G.isDrawer = true;

        // The RELATIVE_TO_SELF 0.5 pivots place the rotation centre at the middle of the arrow
        // image, so it spins in place rather than swinging around a corner.
        animUp = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animUp.setInterpolator(new LinearInterpolator());
        // The later setRepeatCount(0) is the value that holds, so each turn plays once over 400
        // ms. fillAfter keeps the end angle, so the arrow stays flipped until the other animation
        // runs.
        animUp.setRepeatCount(Animation.INFINITE);
        animUp.setDuration(400);
        animUp.setRepeatCount(0);
        animUp.setFillAfter(true);

        // Mirror of animUp, going 180 to 0 with the same timing and fill, so the two animations
        // alternate cleanly on the same image.
        animDown = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animDown.setInterpolator(new LinearInterpolator());
        animDown.setRepeatCount(Animation.INFINITE);
        animDown.setDuration(400);
        animDown.setRepeatCount(0);
        animDown.setFillAfter(true);

        // Every lookup is scoped to drawerLayout. An id missing from that layout gives null here
        // and a NullPointerException at the first setVisibility or listener call further down.
        txtLoginDrawer = (TextView) drawerLayout.findViewById(R.id.txtLoginDrawer);
        txtHomeDrawer = (TextView) drawerLayout.findViewById(R.id.txtGoHomeDrawer);
        txtVideoDrawer = (TextView) drawerLayout.findViewById(R.id.txtVideoDrawer);
        txtUserNameDrawer = (TextView) drawerLayout.findViewById(R.id.txtUserNameDrawer);
        txtListCategoryDrawer = (TextView) drawerLayout.findViewById(R.id.txtListCategoryDrawer);
        txtListCompanyDrawer = (TextView) drawerLayout.findViewById(R.id.txtListCompanyDrawer);
        txtLogoutDrawer = (TextView) drawerLayout.findViewById(R.id.txtLogoutDrawer1);
        txtContactDrawer = (TextView) drawerLayout.findViewById(R.id.txtContactDrawer);
        txtMessagesDrawer = (TextView) drawerLayout.findViewById(R.id.txtMessagesDrawer);
        txtGoBrands = (TextView) drawerLayout.findViewById(R.id.txtGoBrands);
        txtGoFavorites = (TextView) drawerLayout.findViewById(R.id.txtGoFavorites);
        txtGoOrdersDrawer = (TextView) drawerLayout.findViewById(R.id.txtGoOrdersDrawer);
        txtSettingsDrawer = (TextView) drawerLayout.findViewById(R.id.txtSettingsDrawer);
        txtShareAppDrawer = (TextView) drawerLayout.findViewById(R.id.txtShareAppDrawer1);
        txtOrderTrackingDrawer = (TextView) drawerLayout.findViewById(R.id.txtOrderTrackingDrawer);
        txtGoNewsDrawer = (TextView) drawerLayout.findViewById(R.id.txtGoNewsDrawer);
        txtProfileDrawer = (TextView) drawerLayout.findViewById(R.id.txtProfileDrawer);
        txtShoppingCartDrawer = (TextView) drawerLayout.findViewById(R.id.txtShoppingCartDrawer);
        txtGoPoll = (TextView) drawerLayout.findViewById(R.id.txtGoPoll);
        txtGoBlogDrawer = (TextView) drawerLayout.findViewById(R.id.txtGoBlogDrawer);
        txtGoFaq = (TextView) drawerLayout.findViewById(R.id.txtGoFaq);
        txtGoMission = (TextView) drawerLayout.findViewById(R.id.txtGoMission);
        txtGoUserRate = (TextView) drawerLayout.findViewById(R.id.txtGoUserRate);

        imgArrowDropDownDrawer = (ImageView) drawerLayout.findViewById(R.id.imgArrowDropDownDrawer);

        lnrLoginDrawer = (LinearLayout) drawerLayout.findViewById(R.id.lnrLoginDrawer);
        lnrMainNavigationDrawer = (LinearLayout) drawerLayout.findViewById(R.id.lnrMainNavigationDrawer);

        scrollDrawer = (ScrollView) drawerLayout.findViewById(R.id.scrollDrawer);
        // Both list views are kept visible or hidden as a pair together with the text entries
        // whenever the login row toggles.
        lstMenuPart1 = (ExpandableHeightListView) drawerLayout.findViewById(R.id.lstMenuPart1);
        lstMenuPart2 = (ExpandableHeightListView) drawerLayout.findViewById(R.id.lstMenuPart2);
        lstMenuPart1.setExpanded(true);
        lstMenuPart2.setExpanded(true);

        //Badge
        badge = new BadgeView(G.context);
        // The badge is drawn over the messages entry. Hiding that entry through showMessage
        // therefore also takes the badge out of view.
        badge.setTargetView(txtMessagesDrawer);
        // The count is seeded from the stored unread-message count only when the read notification
        // status is false or the build is a mall. Otherwise the existing G.iBadgeMessage is kept.
        if (!SharedPanel.ReadStatusNotification() || MySettings.isMall)
            G.iBadgeMessage = SharedPanel.readCountNotification();
        // Applied after the seeding above, so the badge reflects either the stored count or the
        // count already held before this drawer was built.
        SetBadge();

        // Cached in the instance field. A login that happens after construction is not seen until
        // a new drawer instance is made.
        StateLogin = SharedPanel.ReadStateLogin();
        if (MySettings.isMission)
            txtGoMission.setVisibility(View.VISIBLE);
        else txtGoMission.setVisibility(View.GONE);

        // Baseline pass: the drawer always opens on the main menu. The entries that belong only to
        // the account menu start hidden, and the login branch below then adjusts the rest.
        txtContactDrawer.setVisibility(View.VISIBLE);

        txtHomeDrawer.setVisibility(View.VISIBLE);

        lstMenuPart1.setVisibility(View.VISIBLE);
        lstMenuPart2.setVisibility(View.VISIBLE);

        if (MySettings.showFavorites)
            txtGoFavorites.setVisibility(View.VISIBLE);
        else
            txtGoFavorites.setVisibility(View.GONE);

        txtOrderTrackingDrawer.setVisibility(View.VISIBLE);

        txtGoOrdersDrawer.setVisibility(View.VISIBLE);
        txtProfileDrawer.setVisibility(View.GONE);
        txtLogoutDrawer.setVisibility(View.GONE);
        txtShoppingCartDrawer.setVisibility(View.GONE);
        txtGoUserRate.setVisibility(View.GONE);

        // Puts the arrow at rest and marks the main menu as showing. As a result, the first tap on
        // the login row takes the collapse path in SetOnClick.
        imgArrowDropDownDrawer.startAnimation(animDown);
        stateArrowDown = true;

        // Logged in: the name replaces the login prompt, favourites and orders follow their flags,
        // and the down-arrow image is used. Logged out: the prompt shows, favourites hide and the
        // up-arrow image is used.
        if (StateLogin) {
            txtLoginDrawer.setVisibility(View.GONE);
            txtUserNameDrawer.setVisibility(View.VISIBLE);
            if (MySettings.showFavorites)
                txtGoFavorites.setVisibility(View.VISIBLE);
            else
                txtGoFavorites.setVisibility(View.GONE);

            imgArrowDropDownDrawer.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
            if (MySettings.enableOrder)
                txtGoOrdersDrawer.setVisibility(View.VISIBLE);
            else
                txtGoOrdersDrawer.setVisibility(View.GONE);

            stateArrowDown = true;
            // Fills the name from stored user data. Whatever SharedPanel.Read returns is shown as
            // it is.
            txtUserNameDrawer.setText(SharedPanel.Read("User", "FirstName"));

        } else {
            // Only the login prompt stays visible in the header. Tapping the row then leads to
            // WelcomeActivity rather than to the account menu.
            txtLoginDrawer.setVisibility(View.VISIBLE);
            txtUserNameDrawer.setVisibility(View.GONE);
            txtGoFavorites.setVisibility(View.GONE);

            imgArrowDropDownDrawer.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
        }

        // Order entries need both enableOrder and G.checkStateLogin() to stay. Example: with
        // enableOrder true, checkStateLogin false and checkOnlineState true, both entries are
        // hidden here, then tracking is shown again below while orders stays hidden.
        if (!MySettings.enableOrder || !G.checkStateLogin()) {
            txtOrderTrackingDrawer.setVisibility(View.GONE);
            txtGoOrdersDrawer.setVisibility(View.GONE);
        }
        if (MySettings.enableOrder && G.checkOnlineState())
            txtOrderTrackingDrawer.setVisibility(View.VISIBLE);

        // showControl runs last, so its flags win over any earlier setting of the same entries,
        // such as the contact entry forced visible above. SetOnClick follows once every view is
        // bound.
        showControl();
        SetOnClick();
    }

    /**
     * Sets each flag-controlled entry to VISIBLE or GONE from its MySettings switch, regardless of
     * the current menu. It is static and reads the static views, so it throws if no drawer has
     * been built yet. Entries it does not name keep their visibility.
     */
    public static void showControl() {
        if (MySettings.showFaq)
            txtGoFaq.setVisibility(View.VISIBLE);
        else
            txtGoFaq.setVisibility(View.GONE);

        if (MySettings.showBlog)
            txtGoBlogDrawer.setVisibility(View.VISIBLE);
        else
            txtGoBlogDrawer.setVisibility(View.GONE);

        if (MySettings.showPoll)
            txtGoPoll.setVisibility(View.VISIBLE);
        else
            txtGoPoll.setVisibility(View.GONE);

        if (MySettings.showNews)
            txtGoNewsDrawer.setVisibility(View.VISIBLE);
        else
            txtGoNewsDrawer.setVisibility(View.GONE);

        if (MySettings.showGalleryShop)
            txtVideoDrawer.setVisibility(View.VISIBLE);
        else txtVideoDrawer.setVisibility(View.GONE);

        if (MySettings.showBrand)
            txtGoBrands.setVisibility(View.VISIBLE);
        else
            txtGoBrands.setVisibility(View.GONE);

        if (MySettings.showSettings)
            txtSettingsDrawer.setVisibility(View.VISIBLE);
        else
            txtSettingsDrawer.setVisibility(View.GONE);

        if (MySettings.showContactUs)
            txtContactDrawer.setVisibility(View.VISIBLE);
        else
            txtContactDrawer.setVisibility(View.GONE);

        if (MySettings.showMessage)
            txtMessagesDrawer.setVisibility(View.VISIBLE);
        else txtMessagesDrawer.setVisibility(View.GONE);

        if (MySettings.showListCategoryInDrawer)
            txtListCategoryDrawer.setVisibility(View.VISIBLE);
        else
            txtListCategoryDrawer.setVisibility(View.GONE);

        if (MySettings.showCompaniesMenu)
            txtListCompanyDrawer.setVisibility(View.VISIBLE);
        else
            txtListCompanyDrawer.setVisibility(View.GONE);
    }

    private void SetOnClick() {
        // An empty listener still marks the layout clickable. Taps on empty space in the drawer
        // are therefore consumed there and do not reach views behind it.
        lnrMainNavigationDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtGoUserRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, UserRateActivity.class);
                activity.startActivity(intent);
            }
        });

        txtGoMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, MissionActivity.class);
                activity.startActivity(intent);
            }
        });
        // When logged in, this toggles between the main and account menus using stateArrowDown.
        // When logged out, it opens WelcomeActivity. Example: logged in with enableOrder true and
        // showUserRate false, a first tap shows profile, logout and cart and hides the main items;
        // a second tap restores them.
        lnrLoginDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StateLogin) {
                    // Collapse path: hides the main entries and both lists, and shows the account
                    // entries. Messages is the only main entry left to its flag, so the badge
                    // stays reachable in both menus.
                    if (stateArrowDown) {
                        imgArrowDropDownDrawer.startAnimation(animUp);
                        txtContactDrawer.setVisibility(View.GONE);
                        txtHomeDrawer.setVisibility(View.GONE);
                        txtListCategoryDrawer.setVisibility(View.GONE);
                        txtVideoDrawer.setVisibility(View.GONE);
                        txtGoNewsDrawer.setVisibility(View.GONE);
                        txtGoFaq.setVisibility(View.GONE);
                        txtGoBlogDrawer.setVisibility(View.GONE);
                        txtGoPoll.setVisibility(View.GONE);

                        if (MySettings.showMessage)
                            txtMessagesDrawer.setVisibility(View.VISIBLE);
                        else
                            txtMessagesDrawer.setVisibility(View.GONE);

                        txtGoBrands.setVisibility(View.GONE);
                        lstMenuPart1.setVisibility(View.GONE);
                        lstMenuPart2.setVisibility(View.GONE);
                        txtGoFavorites.setVisibility(View.GONE);
                        txtSettingsDrawer.setVisibility(View.GONE);
                        txtOrderTrackingDrawer.setVisibility(View.GONE);
                        txtGoOrdersDrawer.setVisibility(View.GONE);
                        txtProfileDrawer.setVisibility(View.VISIBLE);
                        txtLogoutDrawer.setVisibility(View.VISIBLE);
                        // The cart appears only when ordering is enabled. Orders was already
                        // hidden a few lines up either way.
                        if (MySettings.enableOrder)
                            txtShoppingCartDrawer.setVisibility(View.VISIBLE);
                        else {
                            txtGoOrdersDrawer.setVisibility(View.GONE);
                            txtShoppingCartDrawer.setVisibility(View.GONE);
                        }
                        if (MySettings.showUserRate)
                            txtGoUserRate.setVisibility(View.VISIBLE);
                        else
                            txtGoUserRate.setVisibility(View.GONE);

                        stateArrowDown = false;
                    } else {

                        // Restore path: order entries come back only with enableOrder. The online
                        // and login checks from initialize are not repeated here.
                        if (MySettings.enableOrder) {
                            txtOrderTrackingDrawer.setVisibility(View.VISIBLE);
                            txtGoOrdersDrawer.setVisibility(View.VISIBLE);
                        }

                        txtShoppingCartDrawer.setVisibility(View.GONE);
                        txtGoUserRate.setVisibility(View.GONE);

                        if (MySettings.showContactUs)
                            txtContactDrawer.setVisibility(View.VISIBLE);
                        else
                            txtContactDrawer.setVisibility(View.GONE);

                        txtHomeDrawer.setVisibility(View.VISIBLE);

                        if (MySettings.showListCategoryInDrawer)
                            txtListCategoryDrawer.setVisibility(View.VISIBLE);
                        else
                            txtListCategoryDrawer.setVisibility(View.GONE);

                        if (MySettings.showGalleryShop)
                            txtVideoDrawer.setVisibility(View.VISIBLE);
                        else
                            txtVideoDrawer.setVisibility(View.GONE);

                        if (MySettings.showNews)
                            txtGoNewsDrawer.setVisibility(View.VISIBLE);
                        else
                            txtGoNewsDrawer.setVisibility(View.GONE);

                        if (MySettings.showMessage)
                            txtMessagesDrawer.setVisibility(View.VISIBLE);
                        else
                            txtMessagesDrawer.setVisibility(View.GONE);

                        if (MySettings.showBrand)
                            txtGoBrands.setVisibility(View.VISIBLE);
                        else
                            txtGoBrands.setVisibility(View.GONE);

                        lstMenuPart1.setVisibility(View.VISIBLE);
                        lstMenuPart2.setVisibility(View.VISIBLE);

                        if (MySettings.showFavorites)
                            txtGoFavorites.setVisibility(View.VISIBLE);
                        else
                            txtGoFavorites.setVisibility(View.GONE);

                        if (MySettings.showSettings)
                            txtSettingsDrawer.setVisibility(View.VISIBLE);
                        else
                            txtSettingsDrawer.setVisibility(View.GONE);


                        txtProfileDrawer.setVisibility(View.GONE);
                        txtLogoutDrawer.setVisibility(View.GONE);
                        // The FAQ, blog and poll entries were hidden on collapse and are not set
                        // again above. This call restores them from their flags, and re-applies
                        // the others it covers.
                        showControl();

                        // Turns the arrow back to 0 and resets the flag, so the next tap collapses
                        // again.
                        imgArrowDropDownDrawer.startAnimation(animDown);
                        stateArrowDown = true;
                    }
                } else {
                    Intent intent = new Intent(G.context, WelcomeActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        txtGoPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, PollActivity.class);
                activity.startActivity(intent);
            }
        });
        txtGoBlogDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, BlogPostsActivity.class);
                intent.putExtra("ParentId", 0);
                intent.putExtra("Title", G.context.getResources().getString(R.string.articles));
                activity.startActivity(intent);
            }
        });
        txtProfileDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, ProfileActivity.class);
                activity.startActivity(intent);
            }
        });
        txtGoNewsDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, NewsActivity.class);
                activity.startActivity(intent);
            }
        });
        txtGoFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one FAQ category counted in MySettings.numFaqc, the category
                // screen opens. Otherwise the flat FAQ list opens with id 0.
                if(MySettings.numFaqc>0) {
                    Intent intent = new Intent(G.context, FaqCategoryActivity.class);
                    activity.startActivity(intent);
                } else
                {
                    Intent intent = new Intent(G.context, FaqActivity.class);
                    intent.putExtra("id", 0);
                    activity.startActivity(intent);
                }
            }
        });
        txtShoppingCartDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, ShoppingCartActivity.class);
                activity.startActivity(intent);
            }
        });
        txtOrderTrackingDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, OrderTrackingActivity.class);
                activity.startActivity(intent);
            }
        });

        txtContactDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, AboutActivity.class);
                activity.startActivity(intent);
            }
        });

        txtGoOrdersDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, OrdersActivity.class);
                activity.startActivity(intent);
            }
        });

        txtGoFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, ListProductActivity.class);
                intent.putExtra("IsFavorite", true);
                activity.startActivity(intent);
            }
        });

        txtLogoutDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears stored session data, resets the drawer to the logged-out main
                // menu, and may force the welcome screen.
                SharedPanel.logOut();

                // The file name is appended straight onto DIR_FILE_JSON, so the path only lands
                // inside that folder if the folder string already ends with a separator.
                File file = new File(G.DIR_FILE_JSON + "orders.dll");
                if (file.exists()) {
                    file.delete();
                }
                G.saveLoginInfo(null, "","");
                txtLoginDrawer.setVisibility(View.VISIBLE);
                txtUserNameDrawer.setVisibility(View.GONE);
                txtGoFavorites.setVisibility(View.GONE);

                if (MySettings.showContactUs)
                    txtContactDrawer.setVisibility(View.VISIBLE);
                else
                    txtContactDrawer.setVisibility(View.GONE);

                txtHomeDrawer.setVisibility(View.VISIBLE);

                if (MySettings.showListCategoryInDrawer)
                    txtListCategoryDrawer.setVisibility(View.VISIBLE);
                else
                    txtListCategoryDrawer.setVisibility(View.GONE);

                if (MySettings.showGalleryShop)
                    txtVideoDrawer.setVisibility(View.VISIBLE);
                else
                    txtVideoDrawer.setVisibility(View.GONE);

                if (MySettings.showNews)
                    txtGoNewsDrawer.setVisibility(View.VISIBLE);
                else
                    txtGoNewsDrawer.setVisibility(View.GONE);

                if (MySettings.showMessage)
                    txtMessagesDrawer.setVisibility(View.VISIBLE);
                else
                    txtMessagesDrawer.setVisibility(View.GONE);

                if (MySettings.showBrand)
                    txtGoBrands.setVisibility(View.VISIBLE);
                else
                    txtGoBrands.setVisibility(View.GONE);

                if (MySettings.showContactUs)
                    txtContactDrawer.setVisibility(View.VISIBLE);
                else
                    txtContactDrawer.setVisibility(View.GONE);

                if (MySettings.showSettings)
                    txtSettingsDrawer.setVisibility(View.VISIBLE);
                else
                    txtSettingsDrawer.setVisibility(View.GONE);

                lstMenuPart1.setVisibility(View.VISIBLE);
                lstMenuPart2.setVisibility(View.VISIBLE);

                txtProfileDrawer.setVisibility(View.GONE);
                txtLogoutDrawer.setVisibility(View.GONE);
                txtGoFavorites.setVisibility(View.GONE);
                txtShoppingCartDrawer.setVisibility(View.GONE);

                // As in the restore path, this re-applies the flag-driven entries that the lines
                // above do not cover, such as FAQ, blog and poll.
                showControl();

                // From here on, taps on the login row go to WelcomeActivity instead of toggling
                // menus.
                StateLogin = false;

                // This acts on G.currentActivity, which may differ from the activity stored in
                // this class. The welcome screen starts and the current screen closes before the
                // isAuthenticated flag is cleared.
                if (MySettings.loginRequired) {
                    Intent intent = new Intent(G.context, WelcomeActivity.class);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                }
                MySettings.isAuthenticated = false;
            }
        });
        txtMessagesDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, MessagesActivity.class);
                activity.startActivity(intent);
            }
        });
        txtSettingsDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, SettingsActivity.class);
                activity.startActivity(intent);
            }
        });
        txtGoBrands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, BrandsActivity.class);
                activity.startActivity(intent);
            }
        });
        // Touch handling replaces clicks. Returning true consumes every event, so no click
        // listener would fire. DOWN paints the pressed colour; UP restores the drawer colour and
        // navigates. Home also finishes the current activity, so it does not stay under
        // HomeActivity.
        txtHomeDrawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtHomeDrawer.setBackgroundResource(R.color.selected_black);
                        break;
                    case MotionEvent.ACTION_UP:
                        txtHomeDrawer.setBackgroundResource(R.color.background_drawer);
                        Intent intent = new Intent(G.context, HomeActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same touch pattern as Home, except the current activity is left open beneath the
        // category list.
        txtListCategoryDrawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtListCategoryDrawer.setBackgroundResource(R.color.selected_black);
                        break;
                    case MotionEvent.ACTION_UP:
                        txtListCategoryDrawer.setBackgroundResource(R.color.background_drawer);
                        Intent intent = new Intent(activity, AllCategoriesActivity.class);
                        activity.startActivity(intent);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same touch pattern for the companies list, again keeping the current activity on the
        // back stack.
        txtListCompanyDrawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        txtListCompanyDrawer.setBackgroundResource(R.color.selected_black);
                        break;
                    case MotionEvent.ACTION_UP:
                        txtListCompanyDrawer.setBackgroundResource(R.color.background_drawer);
                        Intent intent = new Intent(activity, DistributionCompanyActivity.class);
                        activity.startActivity(intent);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Passes a fixed title string inline rather than from resources, unlike the blog entry,
        // which reads its title from R.string.
        txtVideoDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShopGalleryGroupActivity.class);
                intent.putExtra("Title", "گالری فروشگاه");
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Styles the badge and shows G.iBadgeMessage. Example: a count of 3 shows "3". A count of 0 or
     * below, such as -2, hides the badge, sets its text to "0" and resets the stored count to 0,
     * so later increments start from zero.
     */
    public static void SetBadge() {
        // If this runs before any constructor has created the badge, the resulting exception is
        // caught and nothing changes. The same applies to any styling call that throws.
        try {
            badge.setMaxHeight(38);
            badge.setMaxWidth(38);
            badge.setTextSize(11);
            // START combined with an RTL layout direction places the badge on the start side of
            // the messages entry, at its vertical centre.
            badge.setBadgeGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            badge.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            badge.setTextColor(G.context.getResources().getColor(R.color.white));
            badge.setBackgroundResource(R.drawable.circle_green);
            if (G.iBadgeMessage >= 1) {
                badge.setText(G.iBadgeMessage + "");
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
                badge.setText("0");
                G.iBadgeMessage = 0;
            }
        } catch (Exception ex) {
        }
    }

}
