package com.soldavex.ui;

import android.view.View;

import com.soldavex.util.SdkUtils;

/**
 * Opens supportUrl as a URL with no check on its value.
 */
class CopyLinkClickListener implements View.OnClickListener {

	final FloatingButtonView menu;

	CopyLinkClickListener(FloatingButtonView menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		SdkUtils.openUrl(menu.supportUrl);
	}

}
