/*
 * Shows a tick beside the username as it is typed, using the 5 to 16 alphanumeric rule that
 * submitAccountUpdate enforces.
 */
package com.soldavex.ui.Fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.soldavex.util.SdkUtils;

class UsernameTextWatcher implements TextWatcher {
    final UserInfoFragment fragment;

    UsernameTextWatcher(UserInfoFragment fragment) {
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
        // Cleared on every change, so the tick goes away once the text stops qualifying.
        fragment.usernameStatusIcon.setImageDrawable(null);
        // Only accounts below level 1 get the tick; e.g. "abcd" gets none and "abcd1" gets one.
        if (s.length() >= 5 && s.length() <= 16 && SdkUtils.isAlphanumeric(s.toString()) && fragment.accountLevel < 1) {
            fragment.usernameStatusIcon.setImageDrawable(fragment.getResources().getDrawable(SdkUtils.getResourceId(fragment.getActivity(), "drawable_ingame_yes")));
        }
    }
}
