/*
 * Shows the account screen: onCreate records instance, builds the footer with the tab to select,
 * and on a fresh start adds either a new UserInfoFragment or the shared MoreGameFragment with
 * needsGiftcodeReload set. Each footer button gets a MenuButtonClickListener holding this activity
 * and its index, and those listeners use menu and logoutPressCount. submitSessionStatus is static
 * and acts on SoldaVex's state and held activity, not on this instance.
 */
package com.soldavex.ui;

import static com.soldavex.util.SdkUtils.getResourceId;
import static com.soldavex.util.SdkUtils.isVietnamese;
import static com.soldavex.util.SdkUtils.setFullScreen;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soldavex.manager.SoldaVex;
import com.soldavex.model.FooterMenu;
import com.soldavex.social.FacebookManager;
import com.soldavex.ui.Fragments.MoreGameFragment;
import com.soldavex.ui.Fragments.UserInfoFragment;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * Account screen: UserInfoFragment above a footer menu (Account, MoreGames, Share, Logout). Started
 * with the extra "isGiftCode" set to true it opens on the giftcode tab of MoreGameFragment.
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Points to the most recently created instance.
     */
    static UserInfoActivity instance;
    /**
     * Built by buildMenu during onCreate; null before that.
     */
    FooterMenu menu;
    /**
     * Counts logout presses; LogoutResetRunnable sets it back to 0.
     */
    int logoutPressCount = 0;

    /**
     * Skips the account update of a level 0 account: the current session counts as logged in and
     * the screen closes.
     */
    public static void submitSessionStatus() {
        // The game's listener gets the session JSON first, then the login is reported, the SDK is
        // marked logged in, and SoldaVex's held activity is finished. A stored current session is
        // required, since getCurrentSession returns null when there is none.
        SoldaVex.getInstance().getListener().LoginSuccessListener(SdkUtils.getCurrentSession().toJson());
        SoldaVex.getInstance().reportLoginSuccess();
        SoldaVex.setIsLogin(true);
        SoldaVex.getInstance().getActivity().finish();
    }

    /**
     * ids and labels are filled in the same order, so index i of each describes button i.
     */
    private void buildMenu(int selected) {
        menu = new FooterMenu();
        ArrayList ids = new ArrayList();
        // Example: position 3 pairs the fourth selector drawable with the label "Logout".
        ids.add(getResourceId(this, "drawable_ingame_menu_button1_selector"));
        ids.add(getResourceId(this, "drawable_ingame_menu_button2_selector"));
        ids.add(getResourceId(this, "drawable_ingame_menu_button3_selector"));
        ids.add(getResourceId(this, "drawable_ingame_menu_button4_selector"));

        ArrayList labels = new ArrayList();
        labels.add(!isVietnamese() ? "Account" : "Tài Khoản");
        labels.add(!isVietnamese() ? "MoreGames" : "Chơi Game");
        labels.add(!isVietnamese() ? "Share" : "Chia Sẻ");
        labels.add(!isVietnamese() ? "Logout" : "Đăng Xuất");

        menu.setLabels(labels);
        menu.setIds(ids);
        // Landscape lays the buttons out vertically.
        menu.addButtons(this, getResourceId(this, "id_common_footer"),
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // The selected index is 1 for a giftcode start and 0 otherwise; the matching fragment is
        // added separately below.
        menu.selectButton(selected);

        ArrayList buttons = menu.getButtons();
        // Listener i gets index i, so a button's place in the lists decides which index its
        // listener receives.
        for (int i = 0; i < buttons.size(); i++) {
            ((View) buttons.get(i)).setOnClickListener(new MenuButtonClickListener(this, i));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Share button logs in to Facebook from this screen.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, as a window feature request requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;

        // A touch outside the dialog-styled window does not finish the activity.
        setFinishOnTouchOutside(false);
        SoldaVex.getInstance().setContext(this);

        setTheme(getResourceId(this, "style_UserDialog"));
        setContentView(getResourceId(this, "layout_ingame_container_main_fragment"));

        // A missing extra means false, so a plain start opens the Account tab.
        boolean isGiftCode = getIntent().getBooleanExtra("isGiftCode", false);
        buildMenu(isGiftCode ? 1 : 0);

        // After recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (isGiftCode) {
                MoreGameFragment moreGameFragment = MoreGameFragment.getInstance();
                // The flag is set on the shared instance before it is added, so the fragment that
                // is shown sees it.
                moreGameFragment.needsGiftcodeReload = true;
                fragment = moreGameFragment;
            } else {
                fragment = new UserInfoFragment();
            }
            getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .add(getResourceId(this, "id_fragment_container"), fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, not only once at creation.
        setFullScreen(this);
    }
}
