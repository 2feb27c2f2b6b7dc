/*
 * Lets the transaction list keep a touch gesture: each touch asks rootView's ancestors not to
 * intercept it.
 */
package com.soldavex.ui.Fragments;

import android.view.MotionEvent;
import android.view.View;

class ParentTouchListener implements View.OnTouchListener {
    final UserInfoFragment fragment;

    ParentTouchListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event for the list's own handling.
        fragment.rootView.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
