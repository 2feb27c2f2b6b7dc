package com.soldavex.ui;

import android.view.View;

import com.soldavex.util.SdkUtils;

/**
 * Opens forumUrl as a URL and does nothing while it is empty.
 */
class CopyTextClickListener implements View.OnClickListener {

	final FloatingButtonView menu;

	CopyTextClickListener(FloatingButtonView menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		if (!menu.forumUrl.equals("")) {
			SdkUtils.openUrl(menu.forumUrl);
		}
	}

}
