/*
 * Countdown that ignores its ticks and hides the floating button's menu once the given time runs
 * out; the caller sets both durations.
 */
package com.soldavex.ui;

import android.os.CountDownTimer;

class HideCountDownTimer extends CountDownTimer {

	final FloatingButtonView menu;

	HideCountDownTimer(FloatingButtonView menu, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.menu = menu;
	}

	@Override
	public void onFinish() {
		this.menu.hideMenu();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
