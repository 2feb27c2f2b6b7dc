/*
 * Live validation for the email field of UserInfoFragment: each edit swaps the status icon beside
 * it.
 */
package com.soldavex.ui.Fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.soldavex.util.SdkUtils;

class EmailTextWatcher implements TextWatcher {
    final UserInfoFragment fragment;

    EmailTextWatcher(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The check mark is cleared on every change and comes back for a valid email, the same rule
     * as submitAccountUpdate.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cleared before the check, so empty or invalid text leaves no icon. The check ignores
        // leading and trailing spaces, and it also runs when the field is set from code.
        fragment.emailStatusIcon.setImageDrawable(null);
        if (SdkUtils.isValidEmail(s.toString().trim())) {
            fragment.emailStatusIcon.setImageDrawable(fragment.getResources().getDrawable(SdkUtils.getResourceId(fragment.getActivity(), "drawable_ingame_yes")));
        }
    }
}
