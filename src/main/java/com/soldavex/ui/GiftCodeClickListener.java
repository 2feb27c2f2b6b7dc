/*
 * Opens UserInfoActivity with the isGiftCode extra set to true and FLAG_ACTIVITY_SINGLE_TOP, first
 * finishing the menu's activity unless it is the root of its task.
 */
package com.soldavex.ui;

import android.content.Intent;
import android.view.View;

class GiftCodeClickListener implements View.OnClickListener {

	final FloatingButtonView menu;

	GiftCodeClickListener(FloatingButtonView menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		if (!menu.activity.isTaskRoot()) {
			menu.activity.finish();
		}
		Intent intent = new Intent(menu.activity, UserInfoActivity.class);
		intent.putExtra("isGiftCode", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		menu.activity.startActivity(intent);
	}

}
