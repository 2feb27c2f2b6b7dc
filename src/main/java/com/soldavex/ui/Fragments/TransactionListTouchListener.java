/*
 * Attached to the list in TransactionInfoFragment; it reaches the parent through the fragment's
 * view, so the fragment must have a view when a touch arrives.
 */
package com.soldavex.ui.Fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stops the parent from intercepting touches so the transaction list can scroll itself. Returning
 * false leaves normal touch handling in place.
 */
class TransactionListTouchListener implements View.OnTouchListener
{
	final TransactionInfoFragment fragment;

	TransactionListTouchListener(TransactionInfoFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Sent on every event because the parent resets the request when a new gesture starts.
		fragment.getView().getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}
}
