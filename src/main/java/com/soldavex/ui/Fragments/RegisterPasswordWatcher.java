/*
 * Inline password check for RegisterFragment, run after each edit on the field's final, trimmed
 * text.
 */
package com.soldavex.ui.Fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.soldavex.util.SdkUtils;

/**
 * Checks the password while it is typed, with the same character rule and message as
 * PasswordEditorActionListener. Empty text passes; register reports it.
 */
class RegisterPasswordWatcher implements TextWatcher {
    final RegisterFragment fragment;

    RegisterPasswordWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // Surrounding spaces are trimmed before the check, so they never trigger the message. The
        // message language is read on each edit, and setError(null) removes the error icon.
        if (!TextUtils.isEmpty(text) && !SdkUtils.isAlphanumeric(text)) {
            fragment.passwordField.setError(SdkUtils.isVietnamese() ? "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9." : "Only accept a-z, 0-9 characters for password.");
        } else {
            fragment.passwordField.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
