/*
 * Checks the email field when the keyboard's next or done action fires, and stores the trimmed
 * text in RegisterFragment's savedText field.
 */
package com.soldavex.ui.Fragments;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

class EmailEditorActionListener implements TextView.OnEditorActionListener
{
	final RegisterFragment owner;

	EmailEditorActionListener(RegisterFragment owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
		{
			// The email, password and phone listeners all write to savedText, so it holds
			// whichever field was checked last.
			owner.savedText = owner.emailField.getText().toString().trim();

			if (!TextUtils.isEmpty(owner.savedText) && !SdkUtils.isValidEmail(owner.savedText))
			{
				String error = SdkUtils.isVietnamese() ? "Email không hợp lệ." : "Email is invalid.";
				owner.emailField.setError(error);
				// Returning true consumes the action, so the default next or done handling does
				// not run while the error is shown. Empty or valid input falls through and returns
				// false.
				return true;
			}
		}
		return false;
	}
}
