/*
 * Handles taps on the four in-game menu buttons of UserInfoActivity by matching the view id
 * against resource ids looked up by name. The first button shows a UserInfoFragment and the second
 * shows the shared MoreGameFragment. The third starts a Facebook login, and the fourth logs out
 * only after a second press. index is the button position passed to the menu's selectButton.
 */
package com.soldavex.ui;

import android.app.FragmentTransaction;
import android.os.Handler;
import android.view.View;

import com.soldavex.manager.SoldaVex;
import com.soldavex.social.FacebookManager;
import com.soldavex.ui.Fragments.MoreGameFragment;
import com.soldavex.ui.Fragments.UserInfoFragment;
import com.soldavex.util.SdkUtils;

class MenuButtonClickListener implements View.OnClickListener {
	final UserInfoActivity activity;
	final int index;

	MenuButtonClickListener(UserInfoActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		// Every button except the fourth is marked selected in the menu before its action runs.
		if (view.getId() != SdkUtils.getResourceId(UserInfoActivity.instance, "drawable_ingame_menu_button4_selector")) {
			UserInfoActivity.instance.menu.selectButton(this.index);
		}

		if (view.getId() == SdkUtils.getResourceId(UserInfoActivity.instance, "drawable_ingame_menu_button1_selector")) {
			UserInfoFragment userInfoFragment = new UserInfoFragment();
			// A new fragment replaces whatever is in the container of UserInfoActivity.instance,
			// with a fade transition.
			UserInfoActivity.instance.getFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.replace(SdkUtils.getResourceId(UserInfoActivity.instance, "id_fragment_container"), userInfoFragment).commit();
		} else if (view.getId() == SdkUtils.getResourceId(UserInfoActivity.instance, "drawable_ingame_menu_button2_selector")) {
			// The same fragment instance is reused and placed in the container of SoldaVex's
			// activity.
			MoreGameFragment moreGameFragment = MoreGameFragment.getInstance();
			// An instance that is already added is removed first, then placed again in the
			// container.
			if (moreGameFragment.isAdded()) {
				SoldaVex.getInstance().getActivity().getFragmentManager().beginTransaction().remove(moreGameFragment).commit();
			}

			SoldaVex.getInstance().getActivity().getFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.replace(SdkUtils.getResourceId(SoldaVex.getInstance().getActivity(), "id_fragment_container"), moreGameFragment).commit();
		} else if (view.getId() == SdkUtils.getResourceId(UserInfoActivity.instance, "drawable_ingame_menu_button3_selector")) {
			FacebookManager.getInstance().login();
		} else if (view.getId() == SdkUtils.getResourceId(UserInfoActivity.instance, "drawable_ingame_menu_button4_selector")) {
			// Logout needs a second press within three seconds
			if (this.activity.logoutPressCount > 0) {
				// A press while the count is above zero logs out at once; the count is left for
				// the pending LogoutResetRunnable to clear.
				SoldaVex.getInstance().callLogout();
			} else {
				// LogoutResetRunnable sets the count back to 0 after 3000 ms. The Handler is created
				// on the UI thread, so the reset also runs there.
				++this.activity.logoutPressCount;
				// The message text depends on the language.
				SdkUtils.showToast(UserInfoActivity.instance, !SdkUtils.isVietnamese() ? "Press again to logout" : "Nhấn lần nữa để đăng xuất");
				(new Handler()).postDelayed(new LogoutResetRunnable(this), 3000L);
			}
		}
	}
}
