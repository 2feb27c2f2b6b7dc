/*
 * On the keyboard's next or done action, trims the password field into RegisterFragment's
 * savedText. If the text is non-empty and SdkUtils.isAlphanumeric rejects it, the listener shows a
 * localized error and consumes the action.
 */
package com.soldavex.ui.Fragments;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	final RegisterFragment owner;

	PasswordEditorActionListener(RegisterFragment owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{

		if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
		{
			// The trimmed text is what gets checked, so leading or trailing spaces do not trigger
			// the error; " abc " is checked as "abc".
			owner.savedText = owner.passwordField.getText().toString().trim();
			if (!TextUtils.isEmpty(owner.savedText) && !SdkUtils.isAlphanumeric(owner.savedText))
			{
				String error = SdkUtils.isVietnamese() ? "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9." : "Only accept a-z, 0-9 characters for password.";
				owner.passwordField.setError(error);
				return true;
			}
		}
		return false;

	}

}
