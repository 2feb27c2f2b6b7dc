/*
 * Hides the floating button's menu, then calls SdkUtils.restartActivity with the menu's activity
 * and UserInfoActivity.
 */
package com.soldavex.ui;

import android.view.View;

import com.soldavex.util.SdkUtils;

class OpenUserInfoClickListener implements View.OnClickListener {

	final FloatingButtonView menu;

	OpenUserInfoClickListener(FloatingButtonView menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		menu.hideMenu();
		SdkUtils.restartActivity(menu.activity, UserInfoActivity.class);
	}

}
