// Stand-in for the Facebook SDK 3.x (Facebook login / Graph API), an outside service not available here.
package com.facebook;

/**
 * Life cycle of a Session: built (CREATED), logged in (OPENED), ended (CLOSED).
 */
public enum SessionState {
    /**
     * The SDK also has CREATED_TOKEN_LOADED, OPENING, OPENED_TOKEN_UPDATED and
     * CLOSED_LOGIN_FAILED, which its isOpened and isClosed also count.
     */
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
