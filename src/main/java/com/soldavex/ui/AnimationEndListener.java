package com.soldavex.ui;

import android.view.animation.Animation;

/**
 * Docks the floating button (collapse) once the animation ends; start and repeat events are
 * ignored.
 */
class AnimationEndListener implements Animation.AnimationListener {

	final FloatingButtonView menu;

	AnimationEndListener(FloatingButtonView menu) {
		this.menu = menu;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.menu.collapse();
	}
}
