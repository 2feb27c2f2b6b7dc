/*
 * Closes the delete confirmation dialog when its cancel button is tapped, leaving every saved
 * session as it was.
 */
package com.soldavex.model;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final DeleteClickListener parent;
    final Dialog dialog;

    DismissClickListener(DeleteClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
