/*
 * Inline phone check for RegisterFragment, run after each edit on the field's final, trimmed text.
 */
package com.soldavex.ui.Fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.soldavex.util.SdkUtils;

/**
 * Checks the phone number while it is typed, with the same rule and message as
 * PhoneEditorActionListener. Empty text passes; register reports it.
 */
class RegisterPhoneWatcher implements TextWatcher {
    final RegisterFragment fragment;

    RegisterPhoneWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // Empty text takes the else branch and removes any error. Non-empty text that isValidPhone
        // rejects shows the message, whose language is chosen at each edit.
        if (!TextUtils.isEmpty(text) && !SdkUtils.isValidPhone(text)) {
            fragment.phoneField.setError(SdkUtils.isVietnamese() ? "Số điện thoại không hợp lệ." : "Phone number is invalid.");
        } else {
            fragment.phoneField.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
