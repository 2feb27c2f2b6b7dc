/*
 * Exercises what follows a guest quick login. The tests cover upgrading the guest through the info
 * form, skipping the form, form validation, the empty transaction tab and logout. They also cover
 * how the SDK handles an expired token (refresh and resend) and an ended session (back to login).
 * guestInfo returns the account screen with a level-0 guest; loggedInGuest also skips and waits
 * for the follow-up requests. game.user shows whether the game holds a logged-in player. Tests set
 * it to an empty JSONObject so its later clearing can be awaited. Tokens are altered through
 * server.expireToken, or by saving a local session with different tokens.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SessionFlowTest extends SdkTestSupport {

    /** Quick login as a new guest (level 0); returns the account screen it opens. */
    private Activity guestInfo(String language) throws Exception {
        Activity login = startGame(language);
        view(login, "id_login_btnQuickLogin").performClick();
        // The wait is on the started intent because UserInfoActivity is started only after the
        // login answer is handled; peek leaves that intent for next.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Quick login and skip: the guest is logged in; waits for the urls and invite message. */
    private Activity loggedInGuest() throws Exception {
        Activity info = guestInfo(SdkConstants.LANG_EN);
        // Skipping logs the guest in as is. settle then waits out the requests that follow a
        // login, so none of them answers in the middle of the test.
        view(info, "id_btnSkipUpdate").performClick();
        settle();
        return info;
    }

    private static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static String sentLanguage() throws Exception {
        return (String) GameSdkApi.getInstance().getLastRequest().getParams().get("languageId");
    }

    /** Stores the account s with other tokens, as if the server had ended them. */
    private static void store(IGSession s, String accessToken, String refreshToken) throws Exception {
        // Rebuilds the session from s's username, level and userId with the given tokens and an
        // empty email. Later requests then carry these tokens.
        SdkUtils.saveSession(new IGSession(new JSONObject().put("username", s.getUsername())
                .put("access_token", accessToken).put("refresh_token", refreshToken).put("email", "")
                .put("levelUpdate", s.getLevel()).put("userId", s.getUserId())));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateMakesGuestLevelOneAndLogsIn() throws Exception {
        Activity info = guestInfo(SdkConstants.LANG_EN);
        assertEquals(UserInfoActivity.class, info.getClass());
        assertEquals(0, SdkUtils.getCurrentSession().getLevel());
        // The nanoTime suffix, below 1000000, keeps the name new to the server across runs and
        // inside the 5 to 16 letter-and-digit rule. For example, hero plus 123456 makes 10
        // characters.
        type(info, "id_info_txtUsername", "hero" + System.nanoTime() % 1000000);
        String name = text(info, "id_info_txtUsername");
        type(info, "id_info_txtPassword", "secret1");
        type(info, "id_info_txtEmail", "hero@example.com");
        type(info, "id_info_txtphone", "0912345678");
        view(info, "id_btnInfoUpdate").performClick();
        // game.user is set when the game gets its login callback after the update answer.
        waitFor(() -> game.user != null);
        assertEquals(name, game.user.getString("userName"));
        IGSession s = SdkUtils.getCurrentSession();
        assertEquals(1, s.getLevel());
        assertEquals(name, s.getUsername());
        assertEquals("secret1", s.getPassword());
        assertEquals("hero@example.com", s.getEmail());
        assertEquals("0912345678", s.getPhone());
        // The list holds one account, so the upgraded guest replaced its entry instead of adding a
        // second one.
        assertEquals(1, SdkUtils.getSessionList().size());
        assertEquals(name, SdkUtils.getSession(0).getUsername());
        assertEquals("Updated successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
    }

    @Test
    public void skipLogsInLevelZeroAccountAsIs() throws Exception {
        Activity info = guestInfo(SdkConstants.LANG_VI);
        String guest = SdkUtils.getCurrentSession().getUsername();
        view(info, "id_btnSkipUpdate").performClick();
        // Checked without waitFor: the skip hands the session to the game synchronously.
        assertNotNull(game.user);
        assertEquals(guest, game.user.getString("userName"));
        assertEquals(0, SdkUtils.getCurrentSession().getLevel());
        assertNotNull(SoldaVex.getInstance().sdkButton);
        assertTrue(info.isFinishing());
    }

    @Test
    public void updateErrorsAreToldAndNothingChanges() throws Exception {
        Activity info = guestInfo(SdkConstants.LANG_EN);
        // Each row gives username, password, email, phone and the expected toast. Only one field
        // is wrong per row, so the toast shows which rule fired; for example, hero has 4
        // characters, below the minimum of 5.
        String[][] cases = {
                {"", "secret1", "", "", "The account can not blank."},
                {"Hero_1", "secret1", "", "", "Only accept a-z, 0-9 characters for account name."},
                {"hero", "secret1", "", "", "The account name required length from 5 to 16 characters."},
                {"hero12", "Secret!", "", "", "Only accept a-z, 0-9 characters for password."},
                {"hero12", "abc", "", "", "The password required length from 5 to 16 characters."},
                {"hero12", "secret1", "hero@", "", "Email is invalid."},
                {"hero12", "secret1", "", "12345", "Phone number is invalid."}};
        for (String[] c : cases) {
            type(info, "id_info_txtUsername", c[0]);
            type(info, "id_info_txtPassword", c[1]);
            type(info, "id_info_txtEmail", c[2]);
            type(info, "id_info_txtphone", c[3]);
            view(info, "id_btnInfoUpdate").performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // The last request is still the quick login, so local checks refused every case before
            // anything was sent.
            assertTrue(GameSdkApi.getInstance().getLastRequest().getUrl().endsWith("/loginquick"));
        }
        // a guest has no password yet: the server refuses an update without one
        type(info, "id_info_txtUsername", "hero" + System.nanoTime() % 1000000);
        // The email is already empty from the last case. An empty password passes the local
        // checks, so this update goes to the server and its refusal arrives asynchronously.
        type(info, "id_info_txtPassword", "");
        type(info, "id_info_txtphone", "");
        view(info, "id_btnInfoUpdate").performClick();
        waitFor(() -> "Please enter a password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(game.user);
        assertEquals(0, SdkUtils.getCurrentSession().getLevel());
        assertFalse(info.isFinishing());
    }

    @Test
    public void transactionTabShowsEmptyText() throws Exception {
        Activity info = guestInfo(SdkConstants.LANG_EN);
        // The click sends the payment-log request straight away. The empty-text view becomes
        // visible only once the answer has been handled.
        view(info, "id_btn_tab_Transaction").performClick();
        assertTrue(GameSdkApi.getInstance().getLastRequest().getUrl().endsWith("/paymentlog"));
        waitFor(() -> view(info, "id_list_transaction_text").getVisibility() == View.VISIBLE);
        assertEquals("You have not made any payment", text(info, "id_list_transaction_text"));
        assertEquals(View.GONE, view(info, "id_list_loading").getVisibility());
    }

    @Test
    public void logoutReturnsToLoginScreen() throws Exception {
        Activity info = loggedInGuest();
        assertNotNull(game.user);
        // callLogout goes through the server, so the clearing of game.user must be awaited.
        SoldaVex.getInstance().callLogout();
        waitFor(() -> game.user == null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Logged out successfully!", ShadowToast.getTextOfLatestToast());
        assertNull(SdkUtils.getCurrentSession());
    }

    @Test
    public void switchUserRestartsLoginScreen() throws Exception {
        Activity info = loggedInGuest();
        SdkResponseHandler handler = new SdkResponseHandler();
        // Calls GameSdkApi directly with a fresh handler, and ends in the same login-screen path
        // as callLogout.
        GameSdkApi.getInstance().logoutSession(SdkUtils.getCurrentSession().getAccessToken(),
                handler.getSuccessListener(), handler.getTimeoutErrorListener());
        waitFor(() -> SdkUtils.getCurrentSession() == null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Logged out successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void status2RefreshesSessionAndResendsRequest() throws Exception {
        Activity info = guestInfo(SdkConstants.LANG_EN);
        String oldToken = SdkUtils.getCurrentSession().getAccessToken();
        // After expireToken, a request with the old token gets status 2. The SDK then refreshes,
        // stores the new access token and resends the payment-log request carrying it.
        server.expireToken(oldToken);
        view(info, "id_btn_tab_Transaction").performClick();
        waitFor(() -> view(info, "id_list_transaction_text").getVisibility() == View.VISIBLE);
        String newToken = SdkUtils.getCurrentSession().getAccessToken();
        assertNotEquals(oldToken, newToken);
        assertEquals(newToken, GameSdkApi.getInstance().getLastRequest().getParams().get("access_token"));
    }

    @Test
    public void status4EndsSessionAndReturnsToLogin() throws Exception {
        Activity info = guestInfo(SdkConstants.LANG_EN);
        // A non-null user lets waitFor detect when the ended session clears it.
        game.user = new JSONObject();
        IGSession s = SdkUtils.getCurrentSession();
        // The request now carries an access token the server never issued; the status-4 reply ends
        // the session and returns to login.
        store(s, "ended", s.getRefreshToken());
        view(info, "id_btn_tab_Transaction").performClick();
        waitFor(() -> game.user == null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your session has ended, please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRefreshOrUnreachableLogout() throws Exception {
        Activity info = guestInfo(SdkConstants.LANG_EN);
        game.user = new JSONObject();
        IGSession s = SdkUtils.getCurrentSession();
        server.expireToken(s.getAccessToken());
        // The access token is expired and the refresh token is unknown, so the refresh fails and
        // that failure also ends the session.
        store(s, s.getAccessToken(), "ended");
        view(info, "id_btn_tab_Transaction").performClick();
        waitFor(() -> game.user == null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your session has ended, please log in again", ShadowToast.getTextOfLatestToast());

        game.user = new JSONObject();
        SoldaVex.sandboxMode = false; // nothing listens on the default port here
        SoldaVex.getInstance().callLogout();
        // With the server unreachable, logout keeps both game.user and the session until OK is
        // tapped on the alert; only then is game.user cleared.
        int alert = SdkUtils.getResourceId(info, "id_txt_alertDialog");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(alert) != null);
        assertEquals("Cannot connect to the server. \nPlease try again later.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(alert)).getText().toString());
        assertNotNull(game.user);
        assertNotNull(SdkUtils.getCurrentSession());
        ShadowDialog.getLatestDialog().findViewById(SdkUtils.getResourceId(info, "id_btn_alertDialog1")).performClick();
        assertNull(game.user);
    }

    @Test
    public void languageToggleSwitchesTextsAndLanguageId() throws Exception {
        // A fresh install: nothing stored, the screen is Vietnamese and the first tap gives English.
        Activity login = startGame();
        // Credentials are typed so the login click sends a request whose languageId can be read;
        // the account need not exist, since only the request is checked.
        type(login, "id_login_username", "nobody1");
        type(login, "id_login_txtpassword", "secret1");
        view(login, "id_header_language").performClick();
        // Idling runs the text updates the toggle posts before the labels are read.
        idle();
        assertEquals("Login", text(login, "id_login_btnLogin"));
        assertEquals("Quick login", text(login, "id_login_tvQuickLogin"));
        view(login, "id_login_btnLogin").performClick();
        // English is sent as languageId 2 and Vietnamese as 1, as the next toggle shows.
        assertEquals("2", sentLanguage());
        view(login, "id_header_language").performClick();
        idle();
        assertEquals("Đăng nhập", text(login, "id_login_btnLogin"));
        assertEquals("Đăng nhập nhanh", text(login, "id_login_tvQuickLogin"));
        view(login, "id_login_btnLogin").performClick();
        assertEquals("1", sentLanguage());
    }
}
