/*
 * Handles the OK button of the alert that TimeoutErrorListener builds. It always closes the
 * dialog. When the Volley error carries a message, it also tells the game about a logout and opens
 * the login screen, unless LoginFragment is already active.
 */
package com.soldavex.Listener;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.ui.LoginActivity;

class AlertButtonClickListener implements View.OnClickListener {
	final TimeoutErrorListener parent;
	final Dialog dialog;
	final VolleyError error;
	
	
	AlertButtonClickListener(TimeoutErrorListener parent, Dialog dialog, VolleyError error)
	{
		super();
		this.parent = parent;
		this.dialog = dialog;
		this.error = error;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// An error with a null or empty message only closes the dialog, and the game is not told
		// about a logout.
		if (!TextUtils.isEmpty(error.getMessage())) {
			SoldaVex.getInstance().getListener().LogOutSuccessListener();
			if (!LoginFragment.isActive()) {
				Intent intent = new Intent(SoldaVex.getInstance().getActivity(), LoginActivity.class);
				SoldaVex.getInstance().getActivity().startActivity(intent);
				if (!SoldaVex.getInstance().getActivity().isTaskRoot()) {
					SoldaVex.getInstance().getActivity().finish();
				}
			}
		}
	}
}
