// Stand-in for the Facebook SDK 3.x (Facebook login / Graph API), an outside service not available here.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Facebook login session. There is no login screen here: the user is taken to agree at once, so
 * opening a session gives it a fresh access token and the asked permissions straight away
 * (unless a test made the user refuse).
 * Status callbacks are posted to the main looper, as the real SDK does.
 */
public class Session {

    private static Session activeSession;
    private static boolean refuseNext;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List permissions = new ArrayList();

    private Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Reuses the active session when it is open; otherwise opens a new one and makes it active.
     * Without allowLoginUI a closed session cannot be opened and null is returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        // The SDK's openActiveSession always builds a new session, opens it for read, and returns
        // null without allowLoginUI only when no cached token loads; this stub reuses an open
        // active session, never loads a cached token, and opens new sessions for publish with no
        // permissions asked.
        Session session = activeSession;
        if (session != null && session.isOpened()) {
            session.postState(callback);
            return session;
        }
        if (!allowLoginUI)
            return null;
        session = new Builder(activity).build();
        setActiveSession(session);
        OpenRequest request = new OpenRequest(activity);
        request.setCallback(callback);
        session.openForPublish(request);
        return session;
    }

    /**
     * Test hook: the simulated user turns the next login down, which leaves that session closed
     * and without a token.
     */
    public static void refuseNextLogin() {
        refuseNext = true;
    }

    /**
     * Logs in with the request's permissions; the simulated user accepts unless told to refuse.
     */
    public void openForPublish(OpenRequest request) {
        if (refuseNext) {
            refuseNext = false;
            // A refusal leaves CLOSED and passes the callback a null exception; in the SDK a
            // cancelled login gives CLOSED_LOGIN_FAILED with an exception.
            state = SessionState.CLOSED;
        } else {
            permissions = new ArrayList(Arrays.asList(request.permissions));
            accessToken = "fb-" + UUID.randomUUID().toString().replace("-", "");
            state = SessionState.OPENED;
        }
        postState(request.callback);
    }

    /**
     * Logins finish inside openForPublish here, so no login activity result is ever awaited.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /** Null until the session is opened. */
    public String getAccessToken() {
        return accessToken;
    }

    public List getPermissions() {
        return permissions;
    }

    private void postState(final StatusCallback callback) {
        if (callback == null)
            return;
        final SessionState current = state;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.call(Session.this, current, null);
            }
        });
    }

    /**
     * Told of the session's state once it is opened.
     */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {

        /** The stand-in needs no app id from the context. */
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    /**
     * What to ask for when opening: permissions, login behaviour and the callback to tell.
     */
    public static final class OpenRequest {

        private String[] permissions = new String[0];
        private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
        private StatusCallback callback;

        /** No login screen is shown here, so the activity is not kept. */
        public OpenRequest(Activity activity) {
        }

        public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
        }

        /**
         * These setters return void here; the SDK's OpenRequest setters return the request for
         * chaining.
         */
        public void setCallback(StatusCallback callback) {
            this.callback = callback;
        }

        public void setPermissions(String[] permissions) {
            this.permissions = permissions;
        }
    }
}
