/*
 * Runs updateCountdown on the floating button each time its Timer fires, doing the same work as
 * RefreshTimerTask.
 */
package com.soldavex.ui;

import java.util.TimerTask;

class ScheduledRefreshTask extends TimerTask {

	final FloatingButtonView menu;

	ScheduledRefreshTask(FloatingButtonView menu) {
		this.menu = menu;
	}

	@Override
	public void run() {
		this.menu.updateCountdown();
	}
}
