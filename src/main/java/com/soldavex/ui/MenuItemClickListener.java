/*
 * Runs the action of one footer button of AdditionalServicesActivity, chosen by the index fixed at
 * construction. All four listeners share the activity's menu and logoutPressCount, so a press
 * counted by one listener is seen by the others. Account and MoreGames replace the fragment in the
 * container, Share starts the Facebook login, and Logout needs a confirming press.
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

/**
 * Footer buttons of AdditionalServicesActivity, by index: 0 Account, 1 MoreGames, 2 Share,
 * 3 Logout. Same actions as MenuButtonClickListener in UserInfoActivity.
 */
class MenuItemClickListener implements View.OnClickListener {
	final AdditionalServicesActivity activity;
	final int index;

	MenuItemClickListener(AdditionalServicesActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		// The logout button never changes the selected menu item.
		if (index != 3) {
			activity.menu.selectButton(index);
		}

		// Account gets a new UserInfoFragment every time, while MoreGames reuses the instance from
		// MoreGameFragment.getInstance().
		if (index == 0) {
			activity.getFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.replace(SdkUtils.getResourceId(activity, "id_fragment_container"), new UserInfoFragment()).commit();
		} else if (index == 1) {
			activity.getFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.replace(SdkUtils.getResourceId(activity, "id_fragment_container"), MoreGameFragment.getInstance()).commit();
		} else if (index == 2) {
			FacebookManager.getInstance().login();
		} else if (index == 3) {
			// Logout needs a second press within three seconds; logoutPressCount counts the presses.
			if (activity.logoutPressCount > 0) {
				SoldaVex.getInstance().callLogout();
			} else {
				++activity.logoutPressCount;
				SdkUtils.showToast(activity, !SdkUtils.isVietnamese() ? "Press again to logout" : "Nhấn lần nữa để đăng xuất");
				// Example: a first press at 0 s sets the count to 1 and posts a reset for 3 s; a
				// second press at 2 s logs out, while one at 4 s finds 0 and only shows the toast
				// again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.logoutPressCount = 0;
					}
				}, 3000L);
			}
		}
	}
}
