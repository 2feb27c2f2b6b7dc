/*
 * Moves the floating button and tells taps from drags. A press while FloatingButtonView.dockState
 * is 0 expands the button and starts a 5-second timer. Any other press cancels both timers and
 * records where and when it began. Moves then show an overlay and drag the window, keeping the
 * position in the static lastX and lastY. A release within 4 px is a click, and a release over the
 * bottom-centre zone disables and removes the button.
 */
package com.soldavex.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.soldavex.manager.SoldaVex;
import com.soldavex.util.SdkUtils;

class FloatingButtonTouchListener implements View.OnTouchListener {
	private long downTime;
	private float downX;
	private float downY;
	final FloatingButtonView menu;
	/**
	 * Whether the drag overlay has already been shown for the current gesture.
	 */
	private boolean dragging;

	FloatingButtonTouchListener(FloatingButtonView menu) {
		this.menu = menu;
		this.dragging = false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = true;
		// Distances are measured from the last recorded press; on ACTION_DOWN they are computed
		// but not used.
		float deltaX = Math.abs(this.downX - event.getRawX());
		float deltaY = Math.abs(this.downY - event.getRawY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.dragging = false;
			if (FloatingButtonView.dockState == 0) {
				this.menu.expand();
				// After 5000 ms the timer plays the hide animation; handled stays false so the
				// down event is not consumed here.
				this.menu.autoHideTimer = new LongPressCountDownTimer(this, 5000L, 1000L);
				this.menu.autoHideTimer.start();
				handled = false;
			} else {
				if (this.menu.pollTimer != null) {
					this.menu.pollTimer.cancel();
					this.menu.pollTimer = null;
				}

				if (this.menu.autoHideTimer != null) {
					this.menu.autoHideTimer.cancel();
					this.menu.autoHideTimer = null;
				}

				this.downTime = System.currentTimeMillis();
				this.menu.buttonImage.setAlpha(1.0F);
				this.downX = event.getRawX();
				this.downY = event.getRawY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: a release 3 px right and 2 px down is a click, while 5 px on either axis
			// counts as a drag and no click fires.
			if (deltaX > 4.0F || deltaY > 4.0F) {
			} else {
				this.menu.handleButtonClick();
			}

			this.menu.resumeTimer();
			this.menu.removeOverlay();
			// Dropping the button onto the area near the bottom centre removes it
			if (FloatingButtonView.lastX >= FloatingButtonView.halfWidth - SdkUtils.dpToPx(this.menu.activity, 50) && FloatingButtonView.lastX <= FloatingButtonView.halfWidth - SdkUtils.dpToPx(this.menu.activity, 10) && FloatingButtonView.lastY >= FloatingButtonView.screenHeight - SdkUtils.dpToPx(this.menu.activity, 70)) {
				FloatingButtonView.lastY = 0;
				FloatingButtonView.lastX = 0;
				SoldaVex.getInstance().sdkButtonEnabled = false;
				SoldaVex.getInstance().removeSDKButton(this.menu.activity);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The overlay is added once per gesture, on the first move more than 200 ms after the
			// press; dragging is reset on each ACTION_DOWN.
			if (System.currentTimeMillis() - this.downTime > 200L && !this.dragging) {
				this.menu.addOverlay();
				this.dragging = true;
			}

			// While expanded, a move with both distances above zero only collapses the menu and
			// does not move the window.
			if (this.menu.expanded && deltaX > 0.0F && deltaY > 0.0F) {
				this.menu.expanded = false;
				this.menu.hideMenu();
			} else {
				WindowManager.LayoutParams params = this.menu.baseParams;
				// The window is placed 90 px up and left of the finger; a touch at (400, 300) puts
				// it at (310, 210).
				int newX = (int) (event.getRawX() - 90.0F);
				FloatingButtonView.lastX = newX;
				params.x = newX;
				int newY = (int) (event.getRawY() - 90.0F);
				FloatingButtonView.lastY = newY;
				params.y = newY;

				try {
					this.menu.windowManager.updateViewLayout(this.menu.rootLayout, this.menu.baseParams);
				} catch (Exception e) {
					;
				}
			}
			break;
		default:
			handled = false;
		}

		return handled;
	}
}
