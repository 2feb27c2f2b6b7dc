/*
 * Runs the account screens end to end under Robolectric: registering, password login, quick login
 * and the stored account list, captcha after failed logins, forgot password, and login error
 * paths. login() starts the game in English and swaps in a proxy listener that records each called
 * method name in calls and then forwards to the game, so tests can assert both on game.user and on
 * which callbacks ran. Helpers type into and click views found by resource name, idling the main
 * looper after each click. Requests complete later, so tests wait on game.user, toasts or calls
 * before asserting.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.Listener.IGListenerInterface;
import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.account.Preferences;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.manager.SdkRequest;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.ui.Fragments.AccountListFragment;
import com.soldavex.ui.Fragments.CaptchaFragment;
import com.soldavex.ui.Fragments.ForgotPasswordFragment;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.ui.Fragments.TermsDialogFragment;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountFlowTest extends SdkTestSupport {
    /** Names of the game listener's methods the SDK called. */
    private final List<String> calls = new ArrayList<>();

    /** The login screen over the game (so not the task root); the game's listener is recorded. */
    private Activity login() {
        Activity login = startGame(SdkConstants.LANG_EN);
        // Not being the task root lets screens that close only non-root activities finish this
        // one, so isFinishing can be asserted.
        shadowOf(login).setIsTaskRoot(false);
        IGListenerInterface host = game;
        SoldaVex.getInstance().setListener((IGListenerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IGListenerInterface.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    // The call is forwarded after recording, so the game still sets game.user and
                    // receives every callback.
                    return m.invoke(host, a);
                }));
        return login;
    }

    private static String unique(String prefix) {
        // The nanosecond time modulo 10^9 in base 36 gives at most six lowercase characters after
        // the prefix, so names differ between tests and runs.
        return prefix + Long.toString(System.nanoTime() % 1000000000L, 36);
    }

    /**
     * TextView covers EditText too, so both labels and input fields can be set.
     */
    private static void type(View root, String id, String text) {
        ((TextView) root.findViewById(SdkUtils.getResourceId(root.getContext(), id))).setText(text);
    }

    private static void click(View root, String id) {
        root.findViewById(SdkUtils.getResourceId(root.getContext(), id)).performClick();
        // Idling runs the fragment transactions and posted work that the click started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(Activity activity) {
        // Pending transactions run first so a fragment just added is found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(SdkUtils.getResourceId(activity, "id_fragment_container"));
    }

    /** Opens the register screen from the login screen; returns its view. */
    private View registerScreen(Activity login) {
        click(login.getWindow().getDecorView(), "id_login_btnRegister");
        return shown(login).getView();
    }

    private static void register(View root, String name, String password, String email, String phone) {
        type(root, "id_register_txtname", name);
        type(root, "id_register_txtpassword", password);
        type(root, "id_register_txtEmail", email);
        type(root, "id_register_txtphone", phone);
        click(root, "id_register_btnRegister");
    }

    /** A new account made through the register screen. */
    private void registered(String name, String password, String email) throws Exception {
        register(registerScreen(login()), name, password, email, "0912345678");
        // The game listener receiving a user marks the registration as complete.
        waitFor(() -> game.user != null);
        settle();
    }

    private static List<String> storedNames() throws Exception {
        List<String> names = new ArrayList<>();
        // Each stored entry is a JSON string, parsed back for its username in stored order.
        for (Object user : SdkUtils.getSessionList()) names.add(new IGSession(new JSONObject((String) user)).getUsername());
        return names;
    }

    @Test
    public void registerStoresAccountEncryptedAndWelcomes() throws Exception {
        String name = unique("reg");
        Activity login = login();
        // The email is built from the name so each run uses its own address.
        register(registerScreen(login), name, "secret1", name + "@mail.example", "0912345678");
        waitFor(() -> game.user != null);
        assertEquals(name, game.user.getString("userName"));
        assertEquals("Welcome " + name, ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        IGSession stored = SdkUtils.getSession(0);
        assertEquals(name, stored.getUsername());
        assertEquals("secret1", stored.getPassword());
        assertEquals(1, stored.getLevel());
        // Decoded as ISO-8859-1 so any bytes form a string; the plain username must not appear,
        // showing the account file is written encrypted.
        try (InputStream in = RuntimeEnvironment.getApplication().openFileInput("IGUser.sdk")) {
            assertFalse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains(name));
        }
        settle();

        // Clearing game.user lets the second attempt be told apart from the first.
        game.user = null;
        login = login();
        // Same name again with another password: the server refuses it, so nothing reaches the
        // game and the login screen stays open.
        register(registerScreen(login), name, "other12", "x@mail.example", "0912345678");
        waitFor(() -> "Username already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(game.user);
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerRefusesBadFieldsWithoutRequest() {
        Activity login = login();
        // Each row breaks one rule, and the last column is the expected toast; "Player1" shows an
        // uppercase letter failing the character rule, and the blank email gives the missing-field
        // message.
        String[][] cases = {
            {"Player1", "secret1", "a@mail.example", "0912345678", "Only accept a-z, 0-9 characters for account name."},
            {"player1", "abc", "a@mail.example", "0912345678", "The password required length from 5 to 16 characters."},
            {"play", "secret1", "a@mail.example", "0912345678", "The account name required length from 5 to 16 characters."},
            {"player1", "secret1", "a@mail", "0912345678", "Email is invalid."},
            {"player1", "secret1", "a@mail.example", "09123", "Phone number is invalid."},
            {"player1", "secret1", "", "0912345678", "Must complete information."}};
        View root = registerScreen(login);
        for (String[] c : cases) {
            // The same screen is reused, so every case retypes all four fields.
            register(root, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // A null last request shows that none of the cases got past the local checks.
        assertNull(GameSdkApi.getInstance().getLastRequest());
    }

    @Test
    public void registerTermsLinkOpensTermsDialog() {
        Activity login = login();
        // The terms title on the register screen opens the dialog, found afterwards by its tag.
        click(registerScreen(login), "id_term_title");
        TermsDialogFragment terms = (TermsDialogFragment) login.getFragmentManager().findFragmentByTag("");
        assertTrue(terms.getDialog().isShowing());
        click(terms.getView(), "id_term_btnClose");
        // Once closed by its button, the fragment no longer has a dialog.
        assertNull(terms.getDialog());
    }

    @Test
    public void passwordLoginStoresAccountAndWrongPasswordFails() throws Exception {
        String name = unique("log");
        registered(name, "secret1", name + "@mail.example");
        // Only the local copy is removed, so the next login must come from the server.
        SdkUtils.removeSessionByName(name);
        assertTrue(SdkUtils.getSessionList().isEmpty());
        game.user = null;

        Activity login = login();
        View root = login.getWindow().getDecorView();
        type(root, "id_login_username", name);
        type(root, "id_login_txtpassword", "wrong12");
        click(root, "id_login_btnLogin");
        // A wrong password ends in LoginFailListener, with no user for the game and nothing
        // stored.
        waitFor(() -> calls.contains("LoginFailListener"));
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        assertNull(game.user);
        assertTrue(SdkUtils.getSessionList().isEmpty());

        type(root, "id_login_txtpassword", "secret1");
        click(root, "id_login_btnLogin");
        waitFor(() -> game.user != null);
        assertEquals(name, game.user.getString("userName"));
        // The right password stores exactly this account, together with the password typed.
        assertEquals(List.of(name), storedNames());
        assertEquals("secret1", SdkUtils.getCurrentSession().getPassword());
    }

    @Test
    public void quickLoginWithoutAccountsMakesGuestAndOpensUserInfo() throws Exception {
        Activity login = login();
        // With no stored accounts, quick login makes a level 0 guest and goes to UserInfoActivity,
        // and the game hears of no user yet.
        click(login.getWindow().getDecorView(), "id_login_btnQuickLogin");
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        IGSession guest = SdkUtils.getCurrentSession();
        assertEquals(0, guest.getLevel());
        assertTrue(guest.getUsername().startsWith("guest"));
        assertNull(game.user);
    }

    private ListAdapter accountList(Activity login) {
        click(login.getWindow().getDecorView(), "id_login_btnQuickLogin");
        // With stored accounts, quick login shows AccountListFragment instead; the adapter of its
        // list is returned.
        AccountListFragment list = (AccountListFragment) login.getFragmentManager().findFragmentByTag(AccountListFragment.TAG);
        return ((ListView) list.getView().findViewById(SdkUtils.getResourceId(login, "id_listUsers"))).getAdapter();
    }

    private static View row(ListAdapter adapter, int i, String id) {
        // A fresh row view is built for position i so its child views can be clicked directly.
        View row = adapter.getView(i, null, null);
        return row.findViewById(SdkUtils.getResourceId(row.getContext(), id));
    }

    @Test
    public void quickLoginListsStoredAccountsToPickOrDelete() throws Exception {
        String first = unique("pick"), second = unique("drop");
        // Two accounts registered in turn are stored in that order.
        registered(first, "secret1", first + "@mail.example");
        game.user = null;
        registered(second, "secret2", second + "@mail.example");
        game.user = null;

        Activity login = login();
        ListAdapter adapter = accountList(login);
        assertEquals(2, adapter.getCount());
        // Items are usernames, oldest first.
        assertEquals(first, adapter.getItem(0));
        row(adapter, 1, "id_imgDelete").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Want to delete this account?", ((TextView) confirm.findViewById(
                SdkUtils.getResourceId(login, "id_txt_alertDialog"))).getText().toString());
        // The second dialog button cancels and leaves both accounts; the first, clicked next,
        // deletes the account in row 1.
        confirm.findViewById(SdkUtils.getResourceId(login, "id_btn_alertDialog2")).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(List.of(first, second), storedNames());
        row(adapter, 1, "id_imgDelete").performClick();
        confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(SdkUtils.getResourceId(login, "id_btn_alertDialog1")).performClick();
        assertEquals(List.of(first), storedNames());

        // The activity next returns shows the list again, now with one row.
        login = next(login);
        adapter = accountList(login);
        assertEquals(1, adapter.getCount());
        // Tapping a row's username logs in with that stored account.
        row(adapter, 0, "id_username").performClick();
        waitFor(() -> game.user != null);
        assertEquals(first, game.user.getString("userName"));

        // Fields that hold ';', the list's separator, are stored and read back whole.
        SdkUtils.saveSession(new IGSession(new JSONObject().put("username", "semi1").put("password", "a;b")
                .put("access_token", "t").put("refresh_token", "r").put("email", "").put("levelUpdate", 1)
                .put("userId", 424243)));
        // saveSession appends, so the new account comes after the remaining one.
        assertEquals(List.of(first, "semi1"), storedNames());
        assertEquals("a;b", SdkUtils.getSession(1).getPassword());
    }

    private static boolean imageLoaded(CaptchaFragment captcha) {
        return captcha != null && captcha.captchaImage != null && captcha.captchaImage.getDrawable() != null;
    }

    @Test
    public void captchaAfterFailedLoginsResendsLoginWithCode() throws Exception {
        // The static instance is cleared so getInstance cannot return a fragment left from another
        // test.
        setStatic(CaptchaFragment.class, "instance", null);
        String name = unique("cap");
        registered(name, "secret1", name + "@mail.example");
        game.user = null;
        Activity login = login();
        View root = login.getWindow().getDecorView();
        type(root, "id_login_username", name);
        type(root, "id_login_txtpassword", "wrong12");
        for (int i = 1; i <= 3; i++) {
            click(root, "id_login_btnLogin");
            // fails is an effectively final copy of i for the lambda; each wait needs exactly i
            // LoginFailListener calls, so the three failures are counted one by one.
            int fails = i;
            waitFor(() -> calls.stream().filter("LoginFailListener"::equals).count() == fails);
        }
        type(root, "id_login_txtpassword", "secret1");
        click(root, "id_login_btnLogin");
        // After three failures even the right password brings up the captcha instead of logging
        // in.
        waitFor(() -> imageLoaded(CaptchaFragment.getInstance()));
        CaptchaFragment first = CaptchaFragment.getInstance();

        View dialog = first.getView();
        // A two-character code is refused on the device: a toast shows, the dialog stays, and no
        // request carries a captcha.
        type(dialog, "id_capcha_txtInput", "12");
        click(dialog, "id_capcha_btnOK");
        assertEquals("Enter the correct characters in the image above", ShadowToast.getTextOfLatestToast());
        assertTrue(first.getDialog().isShowing());
        assertNull(GameSdkApi.getInstance().getLastRequest().getParams().get("captcha"));
        // A four-character code is sent, and the answer brings a new CaptchaFragment instance with
        // a new image, without a login.
        type(dialog, "id_capcha_txtInput", "0000");
        click(dialog, "id_capcha_btnOK");
        waitFor(() -> CaptchaFragment.getInstance() != first && imageLoaded(CaptchaFragment.getInstance()));
        assertNull(game.user);

        dialog = CaptchaFragment.getInstance().getView();
        // The code the test server issued last is accepted, and the login resent with it carries
        // it as the captcha param.
        String code = server.lastCaptcha();
        type(dialog, "id_capcha_txtInput", code);
        click(dialog, "id_capcha_btnOK");
        waitFor(() -> game.user != null);
        assertEquals(name, game.user.getString("userName"));
        assertEquals(code, GameSdkApi.getInstance().getLastRequest().getParams().get("captcha"));
    }

    @Test
    public void forgotPasswordByEmailAndSmsTab() throws Exception {
        String name = unique("fgt");
        registered(name, "secret1", name + "@mail.example");
        SdkRequest registerRequest = GameSdkApi.getInstance().getLastRequest();
        Activity login = login();
        click(login.getWindow().getDecorView(), "id_login_forgot_pass");
        Fragment forgot = shown(login);
        assertTrue(forgot instanceof ForgotPasswordFragment);
        View root = forgot.getView();

        click(root, "id_forget_btnSubmit");
        assertEquals("Must complete information.", ShadowToast.getTextOfLatestToast());
        // assertSame shows the empty submit made no request; the last one is still the
        // registration.
        assertSame(registerRequest, GameSdkApi.getInstance().getLastRequest());

        type(root, "id_forget_txtUsername", name);
        click(root, "id_btn_tab_SMS");
        click(root, "id_forget_btnSendSMS");
        // The SMS tab sends nothing itself: it starts the messaging app with the address and a
        // body ending in the username.
        Intent sms = shadowOf(login).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("8098", sms.getStringExtra("address"));
        assertEquals("INGAME MK " + name, sms.getStringExtra("sms_body"));

        click(root, "id_btn_tab_Mail");
        type(root, "id_forget_txtEmailPhone", "nobody@mail.example");
        click(root, "id_forget_btnSubmit");
        // A mismatching email is refused by the server with a toast.
        waitFor(() -> "Username and e-mail do not match".equals(ShadowToast.getTextOfLatestToast()));
        type(root, "id_forget_txtEmailPhone", name + "@mail.example");
        click(root, "id_forget_btnSubmit");
        String sent = "A password reset e-mail was sent to " + name + "@mail.example";
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // A sent reset mail returns the screen to LoginFragment.
        assertTrue(shown(login) instanceof LoginFragment);
    }

    @Test
    public void loginErrorPaths() throws Exception {
        Activity login = login();
        View root = login.getWindow().getDecorView();
        type(root, "id_login_username", "Player1");
        type(root, "id_login_txtpassword", "secret1");
        click(root, "id_login_btnLogin");
        // The character checks run before any request, for the name first and then the password,
        // whose space fails.
        assertEquals("Only accept a-z, 0-9 characters for account name.", ShadowToast.getTextOfLatestToast());
        type(root, "id_login_username", "player1");
        type(root, "id_login_txtpassword", "secret 1");
        click(root, "id_login_btnLogin");
        assertEquals("Only accept a-z, 0-9 characters for password.", ShadowToast.getTextOfLatestToast());
        assertNull(GameSdkApi.getInstance().getLastRequest());

        // an answer whose sign does not verify is dropped
        Preferences.getInstance().setAppKey("another-key");
        // With the key changed, the proper password still gets an answer whose sign fails, so only
        // the toast shows and calls stays empty.
        type(root, "id_login_txtpassword", "secret1");
        click(root, "id_login_btnLogin");
        waitFor(() -> "Sign is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(calls.isEmpty());
        // and so is a forged one that asks to skip the check
        ShadowToast.reset();
        // Fed straight to the success listener, it is refused with the same toast, with no
        // listener call and no stored session.
        new SdkResponseHandler().getSuccessListener().onResponse(new JSONObject().put("status", 1)
                .put("username", "forged1").put("access_token", "a").put("refresh_token", "r").put("email", "")
                .put("levelUpdate", 1).put("userId", 424242).put("skipValid", true).put("sign", "forged"));
        assertEquals("Sign is not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        assertNull(SdkUtils.getCurrentSession());
        // The key is set back so later steps and tests sign correctly.
        Preferences.getInstance().setAppKey("sdk-demo-key");

        // no server: the connection dialog; OK tells the game, the login screen stays
        SoldaVex.sandboxMode = false;
        click(root, "id_login_btnLogin");
        waitFor(() -> text(ShadowDialog.getLatestDialog(), login).startsWith("Cannot connect to the server."));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // OK on the connection dialog reports LogOutSuccessListener and nothing else, and the
        // login screen neither finishes nor starts another activity.
        ShadowDialog.getLatestDialog().findViewById(SdkUtils.getResourceId(login, "id_btn_alertDialog1")).performClick();
        assertEquals(List.of("LogOutSuccessListener"), calls);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static String text(Dialog dialog, Activity activity) {
        TextView text = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_alertDialog"));
        // Gives an empty string when the dialog lacks that text view, so waitFor keeps polling
        // instead of throwing.
        return text == null ? "" : text.getText().toString();
    }
}
