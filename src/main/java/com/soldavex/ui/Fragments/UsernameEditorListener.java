/*
 * Keyboard-action handler for the registration username field: on Next or Done it stores the
 * trimmed text in the fragment's username field and flags the field with an error when that text
 * is non-empty but not alphanumeric.
 */
package com.soldavex.ui.Fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

class UsernameEditorListener implements TextView.OnEditorActionListener {
    final RegisterFragment registerFragment;

    UsernameEditorListener(RegisterFragment fragment) {
        registerFragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the action, so the keyboard's default Next/Done handling does
        // not run for invalid text. Empty text, valid text and other actions return false and let
        // the default handling run.
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            registerFragment.username = registerFragment.usernameField.getText().toString().trim();
            if (registerFragment.username.toString() != null && !registerFragment.username.equals("") && !SdkUtils.isAlphanumeric(registerFragment.username)) {
                registerFragment.usernameField.setError(!SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for account name." : "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
                return true;
            }
        }
        return false;
    }
}
