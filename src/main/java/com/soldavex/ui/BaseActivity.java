/*
 * Base class for the SDK activities. It registers each created activity with ActivityHelper and
 * reapplies the SDK language and back-button handling on every resume. The language is applied
 * again on configuration changes. Subclasses keep this behaviour only if they call super in these
 * methods.
 */
package com.soldavex.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.soldavex.manager.SoldaVex;
import com.soldavex.model.ActivityHelper;

public class BaseActivity extends Activity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SoldaVex sdk = SoldaVex.getInstance();
        sdk.setLanguage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.onActivityCreated(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SoldaVex sdk = SoldaVex.getInstance();
        sdk.setLanguage();
        sdk.setHandleBackButtonPress();
    }
}
