/*
 * Hosts the in-game extra services screen: a four-button footer menu over a fragment container
 * that starts with the friend list. setupContent inflates the layout, builds the menu (laid out
 * vertically in landscape) and wires each button to a MenuItemClickListener by its index. It then
 * either adds the first fragment or rebuilds the current fragment's view. setupContent runs from
 * onCreate and again on every configuration change. The activity registers itself as the SDK
 * context and as the static instance, and removes the SDK button while paused.
 */
package com.soldavex.ui;

import static com.soldavex.util.SdkUtils.getResourceId;
import static com.soldavex.util.SdkUtils.isVietnamese;
import static com.soldavex.util.SdkUtils.setFullScreen;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.soldavex.social.FacebookManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.FooterMenu;
import com.soldavex.ui.Fragments.FriendListFragment;

import java.util.ArrayList;

public class AdditionalServicesActivity extends BaseActivity {
    static AdditionalServicesActivity instance;
    FooterMenu menu;
    protected int logoutPressCount = 0;

    /**
     * Icons and labels are parallel lists: the drawable at index i goes with the label at index i.
     * For example, index 3 pairs the button4 selector with Logout.
     */
    private void buildMenu(int parentId, boolean vertical) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(getResourceId(this, "drawable_ingame_menu_button1_selector"));
        ids.add(getResourceId(this, "drawable_ingame_menu_button2_selector"));
        ids.add(getResourceId(this, "drawable_ingame_menu_button3_selector"));
        ids.add(getResourceId(this, "drawable_ingame_menu_button4_selector"));

        ArrayList labels = new ArrayList();

        // Vietnamese labels when isVietnamese() is true, otherwise English.
        labels.add(!isVietnamese() ? "Account" : "Tài Khoản");
        labels.add(!isVietnamese() ? "MoreGames" : "Chơi Game");
        labels.add(!isVietnamese() ? "Share" : "Chia Sẻ");
        labels.add(!isVietnamese() ? "Logout" : "Đăng Xuất");

        menu.setLabels(labels);
        menu.setIds(ids);
        menu.addButtons(this, parentId, vertical);
    }

    @SuppressLint("NewApi")
    private void setupContent(Bundle savedInstanceState) {
        menu = new FooterMenu();

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(getResourceId(this, "layout_ingame_container_main_fragment"), null);

        int parentId = getResourceId(this, "id_common_footer");

        setContentView(view);
        // Landscape orientation lays the buttons out vertically.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            buildMenu(parentId, true);
        } else {
            buildMenu(parentId, false);
        }
        bindMenuClicks();

        // When the container has no fragment, a friend list is added only on a fresh start, and
        // nothing is added when there is saved state. An existing fragment is detached and
        // attached so its view is rebuilt inside the newly inflated layout.
        Fragment fragment = findCurrentFragment();
        if (fragment == null) {
            FriendListFragment f = new FriendListFragment();
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).add(getResourceId(this, "id_fragment_container"), f).commit();
            }

        } else {
            FragmentTransaction transaction = fragment.getActivity().getFragmentManager().beginTransaction();
            transaction.detach(fragment);
            transaction.attach(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void bindMenuClicks() {
        ArrayList<View> buttons = menu.getButtons();
        // Index 2 is the button carrying the Share label.
        menu.selectButton(2);

        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setOnClickListener(new MenuItemClickListener(this, i));
        }
    }

    private Fragment findCurrentFragment() {
        return getFragmentManager().findFragmentById(getResourceId(this, "id_fragment_container"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing null means a fragment missing after the change is always added anew. The super
        // call runs first, so BaseActivity has already reapplied the SDK language before the
        // labels are rebuilt.
        setupContent(null);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, and setupContent sets the
        // content view, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;

        setFinishOnTouchOutside(false);
        SoldaVex.getInstance().setContext(this);

        setupContent(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoldaVex.getInstance().removeSDKButton(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullScreen(this);
    }
}
