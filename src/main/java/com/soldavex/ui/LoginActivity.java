/*
 * Shows the login screen as a dialog-styled activity holding a LoginFragment, which receives the
 * intent's extras as its arguments. The fragment is added only on a fresh start. On a
 * configuration change, the container layout is re-inflated and the fragment held by SoldaVex is
 * detached and attached to rebuild its view. Facebook activity results are forwarded to
 * FacebookManager.
 */
package com.soldavex.ui;

import static com.soldavex.util.SdkUtils.getResourceId;
import static com.soldavex.util.SdkUtils.setFullScreen;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.soldavex.social.FacebookManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.util.SdkUtils;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, so FacebookManager decides which
        // ones it handles.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(getResourceId(this, "layout_ingame_container_login_fragment"), null);
        setContentView(view);

        // Language and back-button handling are applied again for the re-inflated content.
        SoldaVex.getInstance().setLanguage();
        SoldaVex.getInstance().setHandleBackButtonPress();

        // The fragment comes from SoldaVex, not the fragment manager. A null value throws
        // NullPointerException on the next line.
        Fragment fragment = SoldaVex.getInstance().getCurrentFragment();
        // Detach and attach recreate the fragment's view inside the newly inflated container. The
        // detach runs on its own first: a detach and attach executed together leave the old view.
        FragmentTransaction ft = fragment.getActivity().getFragmentManager().beginTransaction();
        ft.detach(fragment);
        ft.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        ft = getFragmentManager().beginTransaction();
        ft.attach(fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setFinishOnTouchOutside(false);
        SoldaVex.getInstance().setContext(this);

        // The theme is set after super.onCreate but before setContentView, so the inflated views
        // take the dialog style.
        setTheme(SdkUtils.getResourceId(this, "style_UserDialog"));
        setContentView(SdkUtils.getResourceId(this, "layout_ingame_container_login_fragment"));
        // getExtras returns null when the intent carries no extras, and that null is passed to the
        // fragment unchanged.
        Bundle extras = getIntent().getExtras();

        LoginFragment f = new LoginFragment();
        f.setArguments(extras);

        // With saved state, the fragment manager restores the earlier fragment, so adding another
        // would stack a second copy. In that case the new fragment is simply dropped.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).add(getResourceId(this, "id_fragment_container"), f).commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullScreen(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
