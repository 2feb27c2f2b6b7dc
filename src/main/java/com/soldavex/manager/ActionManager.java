/*
 * Holds one shared request code for the whole process. Each new request or override replaces the
 * previous value, so it only ever reflects the latest one. Every read and write is synchronized on
 * the single instance.
 */
package com.soldavex.manager;

/**
 * Records the code of the request in flight (the code GameSdkApi passes to trackRequest, e.g. 2
 * for a password login, 5 for an info update). MainResponseListener dispatches the answer on it.
 * setAction overrides it: -1 after a failed payment, 9 when SdkResponseHandler.onLoginSucceeded
 * handles a login answer itself.
 */
public class ActionManager {
    private static ActionManager instance;
    /**
     * This is -1 until the first request is tracked.
     */
    private int action = -1;

    public static ActionManager getInstance() {
        if (instance == null) {
            synchronized (ActionManager.class) {
                if (instance == null) {
                    instance = new ActionManager();
                }
            }
        }
        return instance;
    }

    public synchronized void trackRequest(int code) {
        action = code;
    }

    public synchronized int getAction() {
        return action;
    }

    /**
     * Writes the same field as trackRequest; the two differ only in who calls them.
     */
    public synchronized void setAction(int code) {
        action = code;
    }

    /**
     * The same code as getAction: Preferences.addUser stores the session password as given in
     * mode 9 and decodes it otherwise.
     */
    public synchronized int getMode() {
        return action;
    }
}
