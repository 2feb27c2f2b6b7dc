/*
 * Drives the SDK's Facebook login, friend-invite sharing and floating menu button under
 * Robolectric, against the in-memory Facebook stub. Each test starts the game, opens the login
 * screen and drives views found by resource name. It waits or idles the main looper, because the
 * stub's Facebook answers and the SDK's timers are posted there. Setup clears static state that
 * would carry from one test to the next, and sends System.out into a buffer so the game listener's
 * "Game:" lines can be checked; teardown puts the stream back.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.soldavex.account.Preferences;
import com.soldavex.manager.ActionManager;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.manager.SoldaVex;
import com.soldavex.social.FacebookManager;
import com.soldavex.ui.AdditionalServicesActivity;
import com.soldavex.ui.FloatingButtonView;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class SocialAndButtonTest extends SdkTestSupport {
    /**
     * The real stream, kept so restoreOut can put it back; without that, System.out would stay on
     * this buffer for tests run later in the same JVM.
     */
    private final PrintStream out = System.out;
    /** What the example game printed: its listener calls. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void freshSessionAndButton() {
        // The active session is static in Session, so a session opened by an earlier test would be
        // reused by openActiveSession, and no fresh login would happen.
        Session.setActiveSession(null);
        // These statics outlive a test, so they are zeroed to give every test the same starting
        // values.
        FloatingButtonView.lastX = 0;
        FloatingButtonView.lastY = 0;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    private static String text(View root, String id) {
        // A name with no view under root makes findViewById return null, and the call fails with a
        // NullPointerException; a view that is not a TextView fails the cast.
        return ((TextView) root.findViewById(SdkUtils.getResourceId(root.getContext(), id))).getText().toString();
    }

    /** Taps the login screen's Facebook button, the screen sitting above the game. */
    private Activity facebookLogin() {
        Activity login = startGame(SdkConstants.LANG_EN);
        shadowOf(login).setIsTaskRoot(false);
        view(login, "id_login_btnFacebookLogin").performClick();
        return login;
    }

    @Test
    public void facebookButtonLogsInWithSessionToken() throws Exception {
        Activity login = facebookLogin();
        // The stub Session posts its OPENED state to the main looper, so none of the login has
        // happened yet when performClick returns.
        waitFor(() -> game.user != null);
        // The stub makes a fresh random token at every login, so the sent facebook_token is
        // compared with the session's token rather than written out.
        assertEquals(Session.getActiveSession().getAccessToken(),
                GameSdkApi.getInstance().getLastRequest().getParams().get("facebook_token"));
        String name = game.user.getString("userName");
        assertTrue(name.startsWith("fb"));
        assertEquals(name, SdkUtils.getCurrentSession().getUsername());
        assertEquals("Welcome " + name, ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookLoginFailuresStayOnLoginScreen() throws Exception {
        // The user turns Facebook down: with no open session no login is sent, and the screen
        // stays.
        Session.refuseNextLogin();
        Activity login = facebookLogin();
        // A refused login sends nothing, so a plain idle is enough to run the posted CLOSED
        // callback before checking that nothing followed it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GameSdkApi.getInstance().getLastRequest());
        assertFalse(printed.toString().contains("Game:"));
        assertFalse(login.isFinishing());

        // An answer that fails the sign check: a toast, the wait dialog closes, nothing is kept.
        Preferences.getInstance().setAppKey("wrong-key");
        // refuseNextLogin covers one login only, so this click opens a session and sends the login
        // that the wrong key then fails.
        view(login, "id_login_btnFacebookLogin").performClick();
        waitFor(() -> "Sign is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(game.user);
        assertNull(SdkUtils.getCurrentSession());
        assertFalse(login.isFinishing());

        // Offline: only a toast, no request.
        Object request = GameSdkApi.getInstance().getLastRequest();
        // With no active network, getActiveNetworkInfo returns null, which the SDK takes as
        // offline.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(login, "id_login_btnFacebookLogin").performClick();
        // No wait is needed: the offline toast is shown within the click itself.
        assertEquals("Cannot connect to the server. Please check your Wifi/3G connection and try again.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(request, GameSdkApi.getInstance().getLastRequest());
    }

    private static ListView friendList(Activity activity) {
        return (ListView) view(activity, "id_list");
    }

    private static View row(Activity activity, int i) throws Exception {
        ListView list = friendList(activity);
        // Each call builds row i anew from the adapter with no recycled view, so it shows the
        // current filtered data and check marks; performClick on it reaches only listeners set on
        // the row view itself, never the ListView's item click.
        return list.getAdapter().getView(i, null, list);
    }

    private static boolean checked(Activity activity, int i) throws Exception {
        return ((CheckBox) row(activity, i).findViewById(SdkUtils.getResourceId(activity, "id_checkbox"))).isChecked();
    }

    @Test
    public void shareInvitesPickedFriends() throws Exception {
        // Ids 11, 12 and 13, in this order; the post's tags later list the picked ids in the order
        // they were picked.
        Request.setFriends(new String[][] {{"11", "Anna", "https://pic/anna"}, {"12", "Bob", "https://pic/bob"},
                {"13", "Cara", "https://pic/cara"}});
        startGame(SdkConstants.LANG_EN);
        SoldaVex.getInstance().setContext(game); // the game is back in front, as its onResume does
        // Setup cleared the active session, so the stub builds a new one, opens it for publish and
        // posts OPENED; after that the share screen is started from game.
        FacebookManager.getInstance().login();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertTrue(Session.getActiveSession().isOpened());
        Activity share = next(game);
        assertEquals(AdditionalServicesActivity.class, share.getClass());
        shadowOf(share).setIsTaskRoot(false);
        assertEquals(3, friendList(share).getAdapter().getCount());
        assertEquals("Bob", text(row(share, 1), "id_id_username"));

        row(share, 0).performClick();
        TextView search = (TextView) view(share, "id_searchView1");
        search.setText("A");
        // The filter ignores case: "A" keeps Anna and also Cara, whose only a is lower case, and
        // drops Bob.
        assertEquals(2, friendList(share).getAdapter().getCount());
        assertEquals("Cara", text(row(share, 1), "id_id_username"));
        assertTrue(checked(share, 0));
        row(share, 1).performClick();
        // Picked names are joined with ";" in the order they were picked.
        assertEquals("Anna;Cara", text(share.getWindow().getDecorView(), "id_edit_namelist"));
        row(share, 0).performClick();
        assertEquals("Cara", text(share.getWindow().getDecorView(), "id_edit_namelist"));
        search.setText("zz");
        assertEquals(0, friendList(share).getAdapter().getCount());
        search.setText("");
        assertEquals(3, friendList(share).getAdapter().getCount());
        assertFalse(checked(share, 0));
        // Check marks follow the friend, not the row: Cara, picked as row 1 of the filtered list,
        // is row 2 again here.
        assertTrue(checked(share, 2));
        // Anna is picked again after Cara, so the picking order is now Cara then Anna, which gives
        // the tags "13,11" below.
        row(share, 0).performClick();

        // Without the publish permission the post fails: told so, the dialog closes, the screen stays.
        List granted = Session.getActiveSession().getPermissions();
        granted.remove("publish_actions");
        view(share, "id_btn_share").performClick();
        waitFor(() -> "Sending failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(share.isFinishing());
        granted.add("publish_actions");
        view(share, "id_btn_share").performClick();
        waitFor(() -> "Sent successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // 13 is Cara and 11 is Anna, in picking order; Bob (12) was never picked.
        assertEquals("13,11", Request.getLastPost().getString("tags"));
        assertEquals("Come and play Jade Dragon with me!", Request.getLastPost().getString("message"));
        assertTrue(printed.toString().contains("Game: invited [13, 11]"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(share.isFinishing());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sent straight to the view with dispatchTouchEvent; each event has its own down time,
        // equal to its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        // The up lands 2 px right of and 3 px below the down, a shift the tests expect to count as
        // a tap rather than a drag.
        touch(view, MotionEvent.ACTION_UP, 52, 53);
    }

    private static View find(View root, String id) {
        return root.findViewById(SdkUtils.getResourceId(root.getContext(), id));
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity takes the intent off the queue, so each call returns the next
        // started activity, and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void floatingButtonMenuOpensScreensAndUrls() throws Exception {
        facebookLogin();
        waitFor(() -> ActionManager.getInstance().getAction() == 21); // urls in, invite message asked
        FloatingButtonView button = SoldaVex.getInstance().sdkButton;
        assertTrue(views().contains(button));
        View menu = find(button, "id_comp_button_container");
        assertEquals(View.GONE, menu.getVisibility());

        View image = find(button, "id_comp_button_img");
        tap(image);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Account", text(button, "id_comp_button_tvItem1"));
        assertEquals("Forum", text(button, "id_comp_button_tvItem3"));
        find(button, "id_comp_button_item3").performClick();
        Activity current = SoldaVex.getInstance().getActivity();
        // The forum and support pages are started from whatever activity the SDK now holds as
        // current, as intents whose data is the page address.
        assertEquals("https://api.sdk-service.example:8443/sdk/page/forum", started(current).getDataString());
        find(button, "id_comp_button_item4").performClick();
        assertEquals("https://api.sdk-service.example:8443/sdk/page/support", started(current).getDataString());
        find(button, "id_comp_button_item2").performClick();
        // The gift code and account screens are both UserInfoActivity started from game, told
        // apart only by the isGiftCode extra.
        Intent gift = started(game);
        assertEquals(UserInfoActivity.class.getName(), gift.getComponent().getClassName());
        assertTrue(gift.getBooleanExtra("isGiftCode", false));
        find(button, "id_comp_button_item1").performClick();
        assertEquals(View.GONE, menu.getVisibility());
        Intent info = started(game);
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertFalse(info.hasExtra("isGiftCode"));

        // A second tap closes the menu; left open, it closes after 5 s.
        tap(image);
        tap(image);
        assertEquals(View.GONE, menu.getVisibility());
        tap(image);
        // The 5 s count starts at the last tap: the menu is still open at 4.9 s and closed by 5.1
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(button.expanded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(button.expanded);
        assertEquals(View.GONE, menu.getVisibility());
    }

    private List<View> views() {
        // Robolectric's record of the views added to the game's window manager, which includes the
        // floating button and, during a drag, its remove target.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    @Test
    public void floatingButtonDragsDocksAndIsDroppedOff() throws Exception {
        facebookLogin();
        waitFor(() -> game.user != null);
        FloatingButtonView button = SoldaVex.getInstance().sdkButton;
        ImageView image = (ImageView) find(button, "id_comp_button_img");

        // A drag moves the window 90 px up-left of the finger and shows the remove target.
        int windows = views().size();
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        Thread.sleep(250);
        touch(image, MotionEvent.ACTION_MOVE, 200, 150);
        // The window follows the finger less 90 px on each axis: (200 - 90, 150 - 90) = (110, 60).
        assertEquals(110, SoldaVex.getInstance().layoutParams.x);
        assertEquals(60, SoldaVex.getInstance().layoutParams.y);
        // The remove target is one more window, present only during the drag.
        assertEquals(windows + 1, views().size());
        touch(image, MotionEvent.ACTION_UP, 200, 150);
        assertFalse(button.expanded);
        assertEquals(windows, views().size());

        // While the menu is open a drag closes it and leaves the button where it is.
        tap(image);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 120, 130);
        assertFalse(button.expanded);
        assertEquals(110, SoldaVex.getInstance().layoutParams.x);
        touch(image, MotionEvent.ACTION_UP, 120, 130);

        // Idle for 5 s it fades and docks to the nearer edge; a touch brings it back for 5 s.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return image.getAlpha() == 0.5F;
        });
        // At x = 110 the button is nearer the left edge, so it docks at 0.
        assertEquals(0, SoldaVex.getInstance().layoutParams.x);
        touch(image, MotionEvent.ACTION_DOWN, 10, 100);
        assertEquals(1.0F, image.getAlpha(), 0);
        assertFalse(button.expanded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5600));
        assertEquals(0.5F, image.getAlpha(), 0);

        // Dropped on the bottom centre, it goes away (the first touch only brings it back).
        Display display = SdkUtils.getDisplay(game);
        // The drop point is the display's bottom centre less 30 dp across and 20 dp up, plus 90 to
        // undo the finger offset traced above, so the window itself lands there.
        float x = display.getWidth() / 2 - SdkUtils.dpToPx(game, 30) + 90;
        float y = display.getHeight() - SdkUtils.dpToPx(game, 20) + 90;
        touch(image, MotionEvent.ACTION_DOWN, 10, 100);
        touch(image, MotionEvent.ACTION_DOWN, 10, 100);
        touch(image, MotionEvent.ACTION_MOVE, x, y);
        touch(image, MotionEvent.ACTION_UP, x, y);
        assertFalse(SoldaVex.getInstance().sdkButtonEnabled);
        assertFalse(views().contains(button));
    }
}
