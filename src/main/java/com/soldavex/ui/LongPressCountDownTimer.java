/*
 * Countdown started on a press of the floating button; when it finishes without being cancelled it
 * plays the button's hide animation, and its ticks do nothing.
 */
package com.soldavex.ui;

import android.os.CountDownTimer;

class LongPressCountDownTimer extends CountDownTimer {

	final FloatingButtonTouchListener touchListener;

	LongPressCountDownTimer(FloatingButtonTouchListener touchListener, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.touchListener = touchListener;
	}

	@Override
	public void onFinish() {
		this.touchListener.menu.playHideAnimation();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
