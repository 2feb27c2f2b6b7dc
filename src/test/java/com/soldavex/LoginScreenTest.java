/*
 * Checks the login screen that the example game opens. The tests cover its button text and field
 * hints in the default Vietnamese and in stored English, that a landscape configuration change
 * rebuilds it in the same language, and that a blank password is refused by a toast before any
 * request is sent. Each test builds its own game activity through startGame, so no screen carries
 * over between tests.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.soldavex.manager.GameSdkApi;
import com.soldavex.ui.LoginActivity;
import com.soldavex.util.SdkConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends SdkTestSupport {

    /**
     * The cast means the named view must be a TextView or a subclass of it, or a
     * ClassCastException fails the test.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * The named view must have a hint set, since toString is called on the result of getHint.
     */
    private static String hint(Activity activity, String id) {
        return ((TextView) view(activity, id)).getHint().toString();
    }

    @Test
    public void gameOpensLoginScreenInBothLanguages() {
        Activity login = startGame();
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("Đăng nhập", text(login, "id_login_btnLogin"));
        assertEquals("Tài khoản", hint(login, "id_login_username"));

        // English is stored before a new game activity is built, so the second login screen reads
        // the stored language and not the first screen's.
        login = startGame(SdkConstants.LANG_EN);
        assertEquals("Login", text(login, "id_login_btnLogin"));
        assertEquals("Login to your account", text(login, "id_caption_id"));
        assertEquals("Username", hint(login, "id_login_username"));
        assertEquals("Password", hint(login, "id_login_txtpassword"));
    }

    @Test
    public void rotationRebuildsLoginScreen() {
        Activity login = startGame(SdkConstants.LANG_EN);
        Configuration landscape = new Configuration(login.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The test calls onConfigurationChanged directly and then idles the main looper, so any
        // rebuild work the activity posts runs before the text is read.
        login.onConfigurationChanged(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Login", text(login, "id_login_btnLogin"));
    }

    @Test
    public void blankPasswordIsRefusedWithoutRequest() {
        Activity login = startGame(SdkConstants.LANG_EN);
        ((TextView) view(login, "id_login_username")).setText("player1");
        // Only the username was filled, so the password field is still empty.
        view(login, "id_login_btnLogin").performClick();
        assertEquals("The account and password can not blank.", ShadowToast.getTextOfLatestToast());
        // setUpSdk cleared GameSdkApi's instance, so a null last request shows that the click sent
        // nothing.
        assertNull(GameSdkApi.getInstance().getLastRequest());
    }
}
