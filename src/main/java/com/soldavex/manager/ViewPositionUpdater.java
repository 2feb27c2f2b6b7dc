/*
 * Moves the floating button's window to the last position FloatingButtonView recorded, but only
 * when that x is above zero and the button is not expanded. Any exception from the update is
 * swallowed.
 */
package com.soldavex.manager;

import com.soldavex.ui.FloatingButtonView;

class ViewPositionUpdater implements Runnable {
	final SoldaVex sdk;

	ViewPositionUpdater(SoldaVex soldaVex) {
		sdk = soldaVex;
	}

	@Override
	public void run() {
		try {
			if (FloatingButtonView.lastX > 0 && !sdk.sdkButton.expanded) {
				sdk.layoutParams.x = FloatingButtonView.lastX;
				sdk.layoutParams.y = FloatingButtonView.lastY;
				sdk.windowManager.updateViewLayout(sdk.sdkButton, sdk.layoutParams);
			}
		} catch (Exception e) {}
	}
}
