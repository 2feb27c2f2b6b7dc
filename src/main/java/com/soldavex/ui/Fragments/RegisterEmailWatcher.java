/*
 * Inline email check for RegisterFragment, run after each edit on the field's final text.
 */
package com.soldavex.ui.Fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.soldavex.util.SdkUtils;

/**
 * Checks the email while it is typed, with the same rule and message as
 * EmailEditorActionListener. Empty text passes; register reports it.
 */
class RegisterEmailWatcher implements TextWatcher {
    final RegisterFragment fragment;

    RegisterEmailWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // Example: erasing the field gives empty text, which takes the else branch and clears any
        // shown error. Any non-empty text that isValidEmail rejects gets the message, in the
        // language read at that moment.
        if (!TextUtils.isEmpty(text) && !SdkUtils.isValidEmail(text)) {
            fragment.emailField.setError(SdkUtils.isVietnamese() ? "Email không hợp lệ." : "Email is invalid.");
        } else {
            fragment.emailField.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
