/*
 * On the keyboard's next or done action, trims the phone field into RegisterFragment's savedText.
 * If the text is non-empty and SdkUtils.isValidPhone rejects it, the listener shows a localized
 * error and consumes the action.
 */
package com.soldavex.ui.Fragments;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

class PhoneEditorActionListener implements TextView.OnEditorActionListener {
	final RegisterFragment owner;

	PhoneEditorActionListener(RegisterFragment owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{

		if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
		{
			owner.savedText = owner.phoneField.getText().toString().trim();
			if (!TextUtils.isEmpty(owner.savedText) && !SdkUtils.isValidPhone(owner.savedText))
			{
				String error = SdkUtils.isVietnamese() ? "Số điện thoại không hợp lệ." : "Phone number is invalid.";
				owner.phoneField.setError(error);
				return true;
			}
		}
		// Other editor actions, and any valid or empty input, return false so the default handling
		// still runs.
		return false;

	}

}
