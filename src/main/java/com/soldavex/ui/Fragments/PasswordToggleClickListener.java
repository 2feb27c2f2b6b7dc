/*
 * Sends clicks on the view-password button to togglePasswordVisibility, which flips masking, alpha
 * and cursor.
 */
package com.soldavex.ui.Fragments;

import android.view.View;

class PasswordToggleClickListener implements View.OnClickListener {
    final UserInfoFragment fragment;

    PasswordToggleClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.togglePasswordVisibility();
    }
}
