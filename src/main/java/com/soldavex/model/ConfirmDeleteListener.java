package com.soldavex.model;

import android.app.Dialog;
import android.view.View;

import com.soldavex.util.SdkUtils;

class ConfirmDeleteListener implements View.OnClickListener {
    final DeleteClickListener parent;
    final IGSession session;
    final Dialog dialog;

    ConfirmDeleteListener(DeleteClickListener parent, IGSession session, Dialog dialog) {
        this.parent = parent;
        this.session = session;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Removes the account by username, closes the dialog, then finishes and restarts this
        // activity so the list is rebuilt from the remaining sessions.
        SdkUtils.removeSessionByName(session.getUsername());
        dialog.dismiss();
        parent.adapter.activity.finish();
        SdkUtils.restartActivity(parent.adapter.activity, parent.adapter.activity.getClass());
    }
}
