package com.soldavex.model;

import android.view.View;

import com.soldavex.util.SdkUtils;

class ConfirmDeleteListener implements View.OnClickListener {
    final DeleteClickListener parent;
    final IGSession session;

    ConfirmDeleteListener(DeleteClickListener parent, IGSession session) {
        this.parent = parent;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        // Removes the account by username, then finishes and restarts this activity so the list is
        // rebuilt from the remaining sessions.
        SdkUtils.removeSessionByName(session.getUsername());
        parent.adapter.activity.finish();
        SdkUtils.restartActivity(parent.adapter.activity, parent.adapter.activity.getClass());
    }
}
