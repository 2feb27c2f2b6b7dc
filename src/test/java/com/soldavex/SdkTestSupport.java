/*
 * Base class for the SDK's Robolectric tests. setUpSdk starts the server only while the static
 * field is null, resets the SDK's singletons and shared dialogs by reflection, turns sandboxMode
 * on and gives the device a new ANDROID_ID. tearDownSdk cancels requests still pending and removes
 * the floating button. Robolectric records started activities without launching them, so next
 * builds each screen from the intent the previous one started. waitFor pumps the main looper until
 * a condition holds. startGame and openPayment set the game and login fields, which subclasses
 * read.
 */
package com.soldavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.brarerix.publish.rxxj.GameActivity;
import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.account.EncryptedPreferences;
import com.soldavex.account.Preferences;
import com.soldavex.manager.ActionManager;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.manager.SoldaVex;
import com.android.volley.RequestQueue;
import com.soldavex.social.FacebookManager;
import com.soldavex.ui.Dialog.AlertDialogManager;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;

import example.sdkservice.SdkServer;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up: the backend stand-in on 127.0.0.1:8443 (the hosts file maps the SDK's host name
 * to it), the SDK's singletons cleared between tests, and the example game started as the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    protected static SdkServer server;
    protected GameActivity game;
    /** The login screen openPayment logged in from. */
    protected Activity login;

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            // The keystore path comes from the sdk.server.keystore system property.
            server = SdkServer.start(8443, System.getProperty("sdk.server.keystore"), "changeit");
        }
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // and the test fails during set-up.
        for (Class c : new Class[] {SoldaVex.class, GameSdkApi.class, Preferences.class, ActionManager.class,
                FacebookManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(EncryptedPreferences.class, "prefs", null);
        // Nulling progressDialog keeps a wait dialog left by an earlier test from being reused.
        setStatic(SdkUtils.class, "progressDialog", null);
        Field manager = SdkUtils.class.getDeclaredField("dialogManager");
        manager.setAccessible(true);
        // It holds at most one alert: one left by an earlier test would keep the next from showing.
        ((AlertDialogManager) manager.get(null)).dismissDialog();
        // Tests that need a connection failure turn sandboxMode off; this line turns it back on
        // for every test.
        SoldaVex.sandboxMode = true;
        // A new ANDROID_ID from nanoTime gives each test a fresh device, so quick login creates a
        // new level-0 guest instead of reusing one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    /**
     * Drops what a test leaves running: answers still in flight (ActionManager keeps one request
     * code, so a late answer would be taken for the next test's) and the floating button's timers.
     */
    @After
    public void tearDownSdk() {
        // The predicate accepts every request, so the queue drops all of them.
        GameSdkApi.getInstance().getRequestQueue().cancelAll(request -> true);
        SoldaVex sdk = SoldaVex.getInstance();
        // WindowManager throws when asked to remove a view that is not attached, hence the
        // isAttachedToWindow check.
        if (sdk.sdkButton != null && sdk.sdkButton.isAttachedToWindow()) {
            sdk.windowManager.removeViewImmediate(sdk.sdkButton);
        }
    }

    /** Waits until no request is in flight, e.g. the urls and invite message asked for after a login. */
    protected static void settle() throws Exception {
        // mCurrentRequests is private to Volley's RequestQueue, so it is read by reflection.
        Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
        f.setAccessible(true);
        Set current = (Set) f.get(GameSdkApi.getInstance().getRequestQueue());
        waitFor(() -> {
            // Requests are added and removed from other threads, so the set is locked while it is
            // read.
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    /**
     * Passing null as the value clears a singleton, so the next getInstance builds fresh state.
     */
    protected static void setStatic(Class c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the example game, which opens the login screen; returns that screen. */
    protected Activity startGame() {
        // setup() runs create, start and resume. During them the game starts the login intent, and
        // next then builds that screen.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        return next(game);
    }

    /** Stores the language ("vi"/"en") as the language toggle does, then starts the game. */
    protected Activity startGame(String language) {
        // init runs before setLanguage so that Preferences has the application context to store
        // into.
        Preferences.getInstance().init(RuntimeEnvironment.getApplication());
        Preferences.getInstance().setLanguage(language);
        return startGame();
    }

    /** Builds the activity that from started last, as the system would. */
    protected Activity next(Activity from) {
        // getNextStartedActivity consumes the intent. If nothing was started it returns null, and
        // classOf then throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (Activity) Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    private static Class classOf(Intent intent) {
        try {
            // The checked exception is wrapped as unchecked so that next need not declare it.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in as this device's guest (once), then the game asks for the payment config. */
    protected Activity openPayment() throws Exception {
        // login is set only on the first call, so later calls in the same test reuse the guest
        // session.
        if (login == null) {
            login = startGame(SdkConstants.LANG_EN);
            view(login, "id_login_btnQuickLogin").performClick();
            waitFor(() -> SdkUtils.getCurrentSession() != null);
        }
        SdkResponseHandler handler = new SdkResponseHandler();
        // Handling the config answer makes the game start PaymentActivity from the login screen.
        // peek waits for that start without consuming the intent, so next can still read it.
        GameSdkApi.getInstance().fetchConfig(handler.getSuccessListener(), handler.getTimeoutErrorListener());
        waitFor(() -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(PaymentActivity.class.getName());
        });
        Activity pay = next(login);
        // Started from another SDK screen, as on a device, so fragments go into its container.
        shadowOf(pay).setIsTaskRoot(false);
        return pay;
    }

    /** A parameter of the last request sent. */
    protected static String param(String name) throws Exception {
        return (String) GameSdkApi.getInstance().getLastRequest().getParams().get(name);
    }

    /** Runs the main looper until the condition holds (answers from the stand-in arrive on it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 15 s of wall time. The condition is checked before any sleep, so one that
        // already holds returns at once. Each round sleeps 20 ms so network threads can deliver,
        // then idles the looper to run the posted answers.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static View view(Activity activity, String name) {
        // Returns null when the resolved id is not present in the activity's layout.
        return activity.findViewById(SdkUtils.getResourceId(activity, name));
    }
}
