/*
 * Checks the register username field after every edit and sets or clears its error, reaching the
 * field through the RegisterFragment passed in.
 */
package com.soldavex.ui.Fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.soldavex.util.SdkUtils;

/**
 * Checks the username while it is typed, with the same character rule and message as
 * UsernameEditorListener. Empty text passes; register reports it.
 */
class RegisterUsernameWatcher implements TextWatcher {
    final RegisterFragment fragment;

    RegisterUsernameWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed first, so surrounding spaces alone never show the error, while "ab c" still does
        // because the inner space is outside a-z0-9.
        String text = s.toString().trim();
        if (!TextUtils.isEmpty(text) && !SdkUtils.isAlphanumeric(text)) {
            fragment.usernameField.setError(!SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for account name." : "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
        } else {
            // A null error removes the icon and message once the text is valid or empty.
            fragment.usernameField.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
