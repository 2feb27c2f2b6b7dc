/*
 * Bridges Facebook session state changes to the SDK. It holds its FacebookManager so that the open
 * case can reach the pending-action handler kept there.
 */
package com.soldavex.social;

import com.facebook.Session;
import com.facebook.SessionState;
import com.soldavex.util.SdkUtils;

/**
 * Called when the Facebook session reopened after login changes state: an open session runs the
 * action left pending in FacebookManager; a closed one (login failed or cancelled) only drops the
 * progress dialog.
 */
class SessionStatusCallback implements Session.StatusCallback {
    final FacebookManager manager;

    SessionStatusCallback(FacebookManager manager) {
        this.manager = manager;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        if (session.isOpened()) {
            manager.sessionHandler.onSessionResult(session.getAccessToken());
        } else if (session.getState().isClosed()) {
            SdkUtils.dismissProgressDialog();
        }
    }
}
