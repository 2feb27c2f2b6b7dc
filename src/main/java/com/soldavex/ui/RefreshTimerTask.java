/*
 * TimerTask whose every run, on the Timer's thread, calls updateCountdown on the floating button.
 */
package com.soldavex.ui;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

	final FloatingButtonView menu;

	RefreshTimerTask(FloatingButtonView menu) {
		this.menu = menu;
	}

	@Override
	public void run() {
		this.menu.updateCountdown();
	}
}
