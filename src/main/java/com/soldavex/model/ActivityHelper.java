/*
 * Thin hook that routes every SDK screen's creation into SoldaVex.setContext, so the newest screen
 * becomes current; being a BaseActivity, it never replaces the stored game screen.
 */
package com.soldavex.model;

import android.app.Activity;

import com.soldavex.manager.SoldaVex;

/**
 * Called from BaseActivity.onCreate for every SDK screen.
 */
public class ActivityHelper {

    /**
     * Makes activity SoldaVex's current activity, the one that answers, dialogs and toasts use.
     * It must not touch the window: the screen may still call requestWindowFeature.
     */
    public static void onActivityCreated(Activity activity) {
        SoldaVex.getInstance().setContext(activity);
    }
}
