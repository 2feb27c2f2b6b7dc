/*
 * Keeps the clear button's look in step with LoginFragment's username field on every edit.
 */
package com.soldavex.ui.Fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear-username button at full alpha while the field holds text and dims it to 0.4
 * when the field is empty, as initViews and the clear action leave it.
 */
class LoginUsernameWatcher implements TextWatcher {
    final LoginFragment fragment;

    LoginUsernameWatcher(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: deleting the last character gives length 0 and alpha 0.4, and typing one
        // character gives 1.0. setAlpha changes only the look, not whether the button takes taps.
        fragment.clearUsernameButton.setAlpha(s.length() > 0 ? 1.0f : 0.4f);
    }
}
