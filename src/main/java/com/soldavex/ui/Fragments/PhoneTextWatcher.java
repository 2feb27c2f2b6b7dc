/*
 * Live validation for the phone field of UserInfoFragment: each edit swaps the status icon beside
 * it, as the email watcher does for its field.
 */
package com.soldavex.ui.Fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.soldavex.util.SdkUtils;

class PhoneTextWatcher implements TextWatcher {
    final UserInfoFragment fragment;

    PhoneTextWatcher(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The check mark is cleared on every change and comes back for a valid phone number, the same
     * rule as submitAccountUpdate.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cleared before the check, so empty or invalid text leaves no icon. Spaces around the
        // number are ignored by the check.
        fragment.phoneStatusIcon.setImageDrawable(null);
        if (SdkUtils.isValidPhone(s.toString().trim())) {
            fragment.phoneStatusIcon.setImageDrawable(fragment.getResources().getDrawable(SdkUtils.getResourceId(fragment.getActivity(), "drawable_ingame_yes")));
        }
    }
}
