/*
 * Central singleton for the SDK's shared UI state: the current activity that screens and answers
 * use, the game's own activity, the game's listener, and the floating button with its window
 * parameters. setContext must be called first, because its first call initialises the network
 * layer and Facebook support, and later methods read activity assuming it is set. Login, logout
 * and data requests pass straight through to GameSdkApi. reportLoginSuccess ties a successful
 * login to showing the button and to two follow-up requests sent one after the other.
 */
package com.soldavex.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Response;
import com.soldavex.Listener.IGListenerInterface;
import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.account.Preferences;
import com.soldavex.model.IGSession;
import com.soldavex.social.FacebookManager;
import com.soldavex.ui.BaseActivity;
import com.soldavex.ui.FloatingButtonView;
import com.soldavex.ui.Fragments.BankPaymentFragment;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;

import java.util.Locale;

/**
 * The SDK's entry object. The game hands in its activity (setContext) and its listener
 * (setListener); every SDK screen sets itself as the current activity when it is created.
 */
public class SoldaVex {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SoldaVex instance;
    /**
     * When true, requests go to the backend's sandbox port 8443.
     */
    public static boolean sandboxMode = false;
    /**
     * Prefix of the stored settings' keys and of the broadcast actions in SdkConstants.
     */
    public static final String appPackageName = "com.brarerix.publish.rxxj";
    private static boolean isLogin = false;

    /**
     * Set only by setContext and never cleared here, so it is non-null after the first call.
     */
    private Activity activity;
    /**
     * The game's own screen: the latest activity given to setContext that is not an SDK screen.
     */
    private Activity gameActivity;
    private IGListenerInterface listener;
    private String gameOrderId;

    public Preferences sessionManager = Preferences.getInstance();
    /**
     * The button currently added through windowManager, or null until a login shows one.
     */
    public FloatingButtonView sdkButton;
    /**
     * Cleared when the player drops the button on the bottom centre; it then stays off.
     */
    public boolean sdkButtonEnabled = true;
    /**
     * The same object is handed to FloatingButtonView, so position changes the button makes, such
     * as collapse writing x, show up here too.
     */
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public Runnable buttonRunnable = new ViewPositionUpdater(this);

    public static SoldaVex getInstance() {
        if (instance == null)
            instance = new SoldaVex();
        return instance;
    }

    public static void setIsLogin(boolean login) {
        isLogin = login;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Makes activity the current one. The first call also sets the SDK up, with the App_Id and
     * App_Key string resources.
     */
    public void setContext(Activity activity) {
        // Only the very first call sees null, because activity is never reset; later calls just
        // switch the current activity.
        boolean first = this.activity == null;
        // Set before init, which reads the stored accounts through getActivity().
        this.activity = activity;
        if (first) {
            GameSdkApi.getInstance().init(activity,
                    activity.getString(SdkUtils.getResourceId(activity, "string_App_Id")),
                    activity.getString(SdkUtils.getResourceId(activity, "string_App_Key")),
                    SdkUtils.getDeviceId(activity));
            FacebookManager.getInstance().init();
        }
        if (!(activity instanceof BaseActivity)) {
            gameActivity = activity;
        }
    }

    /**
     * The game's listener, told about login, logout, friends and invites.
     */
    public IGListenerInterface getListener() {
        return listener;
    }

    public void setListener(IGListenerInterface listener) {
        this.listener = listener;
    }

    /**
     * 1 for Vietnamese, 2 for English.
     */
    public int getLanguageIndex() {
        return SdkUtils.isVietnamese() ? 1 : 2;
    }

    /**
     * Applies the stored language to the current activity: its locale, and the header's
     * language icon, which shows the other language (the one a tap switches to).
     */
    public void setLanguage() {
        boolean english = !SdkUtils.isVietnamese();
        // Locale.setDefault changes the default for the whole process, while updateConfiguration
        // affects only resources read from now on. Views already inflated keep their text until it
        // is set again.
        Locale locale = new Locale(english ? SdkConstants.LANG_EN : SdkConstants.LANG_VI);
        Locale.setDefault(locale);
        Configuration config = activity.getResources().getConfiguration();
        config.locale = locale;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());

        ImageView languageImage = (ImageView) activity.findViewById(SdkUtils.getResourceId(activity, "id_header_language"));
        if (languageImage != null) {
            // Example: with Vietnamese stored, english is false and the icon shows
            // drawable_ingame_language_eng.
            languageImage.setImageDrawable(activity.getResources().getDrawable(SdkUtils.getResourceId(activity,
                    english ? "drawable_ingame_language_vie" : "drawable_ingame_language_eng")));
        }
    }

    /**
     * Wires the current activity's header: the back button and the language icon.
     */
    public void setHandleBackButtonPress() {
        // Both lookups tolerate screens without a header: a missing view is skipped, not treated
        // as an error.
        View backButton = activity.findViewById(SdkUtils.getResourceId(activity, "id_header_btnBack"));
        if (backButton != null) {
            backButton.setOnClickListener(new BackButtonListener(this));
        }
        ImageView languageImage = (ImageView) activity.findViewById(SdkUtils.getResourceId(activity, "id_header_language"));
        if (languageImage != null) {
            languageImage.setOnClickListener(new LanguageToggleListener(this, languageImage));
        }
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    /**
     * After a login: shows the floating button over the game (unless the player removed it) and
     * fetches the support urls, then the invite message.
     */
    public void reportLoginSuccess() {
        // When the player has removed the button, only this block is skipped; the url and invite
        // requests below still run.
        if (sdkButtonEnabled) {
            // Prefers the game's screen, so the button sits on the game's window rather than on an
            // SDK screen in front of it. It falls back to the current activity when no game screen
            // has been registered.
            Activity host = gameActivity != null ? gameActivity : activity;
            // An earlier button is taken off its own window manager first, so a second login does
            // not leave two buttons. Any error from the removal, such as a button that is no
            // longer attached, is ignored.
            if (sdkButton != null) {
                try {
                    windowManager.removeView(sdkButton);
                } catch (Exception e) {}
            }
            windowManager = host.getWindowManager();
            // TYPE_APPLICATION ties the button to the host's window, and FLAG_NOT_FOCUSABLE keeps
            // key and text input going to the activity underneath.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner.
            // FloatingButtonView.collapse uses this frame when it snaps x to 0 or to the right
            // edge.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            sdkButton = new FloatingButtonView(host, windowManager, layoutParams);
            windowManager.addView(sdkButton, layoutParams);
            // The runnable runs on a later pass of the main loop, after the button is already in
            // the window.
            FloatingButtonView.mainHandler.post(buttonRunnable);
        }

        // ActionManager holds one request code at a time, so the invite message is asked for only
        // once the urls have arrived.
        final SdkResponseHandler handler = new SdkResponseHandler();
        final Response.Listener urlListener = handler.getSuccessListener();
        // Wraps the url success listener so that getGame is sent only after the url answer has
        // been handled. Both requests share one handler and its connection error listener.
        GameSdkApi.getInstance().getUrl(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                urlListener.onResponse(response);
                GameSdkApi.getInstance().getGame(handler.getSuccessListener(), handler.getConnectionErrorListener());
            }
        }, handler.getConnectionErrorListener());
    }

    /**
     * Logs in with a Facebook access token.
     */
    public void requestData(String token, Response.Listener listener, Response.ErrorListener errorListener) {
        GameSdkApi.getInstance().loginFacebook(token, listener, errorListener);
    }

    public void requestDataPair(String username, String password, Response.Listener listener,
                                Response.ErrorListener errorListener) {
        GameSdkApi.getInstance().loginWithPassword(username, password, listener, errorListener);
    }

    /**
     * Quick login: the guest account of this device.
     */
    public void requestDefaultData(String captcha, Response.Listener listener, Response.ErrorListener errorListener) {
        GameSdkApi.getInstance().quickLogin(captcha, listener, errorListener);
    }

    /**
     * Logs the current user out; the answer restarts the login screen.
     */
    public void callLogout() {
        IGSession session = SdkUtils.getCurrentSession();
        SdkResponseHandler handler = new SdkResponseHandler();
        // With no current session an empty token is sent. Failures here go to the timeout
        // listener, not the connection listener used above.
        GameSdkApi.getInstance().logout(session != null ? session.getAccessToken() : "",
                handler.getSuccessListener(), handler.getTimeoutErrorListener());
    }

    /**
     * True while the bank payment screen is the current fragment.
     */
    public boolean isInBankPaymentFragment() {
        return getCurrentFragment() instanceof BankPaymentFragment;
    }

    /**
     * The fragment in the current activity's fragment container, or null.
     */
    public Fragment getCurrentFragment() {
        // findFragmentById returns null when the container holds nothing, and
        // isInBankPaymentFragment's instanceof then yields false.
        return activity.getFragmentManager().findFragmentById(SdkUtils.getResourceId(activity, "id_fragment_container"));
    }

    /**
     * Simple class name of the current fragment, "" when there is none.
     */
    public String getCurrentFragmentName() {
        Fragment fragment = getCurrentFragment();
        return fragment == null ? "" : fragment.getClass().getSimpleName();
    }

    /**
     * Takes the floating button off activity's window; nothing happens when it is not shown there.
     */
    public void removeSDKButton(Activity activity) {
        // Comparing window managers checks that the button was added through this activity's
        // window. A removal error is swallowed as in reportLoginSuccess, and sdkButton keeps its
        // reference either way.
        if (sdkButton != null && activity.getWindowManager() == windowManager) {
            try {
                windowManager.removeView(sdkButton);
            } catch (Exception e) {}
        }
    }
}
