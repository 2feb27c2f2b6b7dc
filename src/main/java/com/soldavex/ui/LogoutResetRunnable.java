/*
 * Sets the activity's logoutPressCount back to zero, so the next logout press again asks for
 * confirmation.
 */
package com.soldavex.ui;

class LogoutResetRunnable implements Runnable {
	final MenuButtonClickListener buttonListener;

	LogoutResetRunnable(MenuButtonClickListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	@Override
	public void run() {
		this.buttonListener.activity.logoutPressCount = 0;
	}
}
