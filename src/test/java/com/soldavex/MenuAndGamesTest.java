/*
 * Drives the in-game menu that follows a guest quick login. Footer buttons 1 to 4 swap fragments
 * in one container: account, more games, the Facebook friend list and logout. The tests also cover
 * the game list, the gift-code tab and the no-server alerts. Each test first calls userInfo(),
 * which starts the game, quick-logs in and builds UserInfoActivity. press clicks a footer button
 * and idles the main looper, so the fragment is committed before shown reads the container. Server
 * answers arrive asynchronously, so any check that depends on them goes through waitFor.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.brarerix.publish.rxxj.GameActivity;
import com.facebook.Request;
import com.facebook.Session;
import com.soldavex.account.Preferences;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.AppListManager;
import com.soldavex.social.FacebookManager;
import com.soldavex.social.Friend;
import com.soldavex.ui.AdditionalServicesActivity;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.ui.Fragments.FriendListFragment;
import com.soldavex.ui.Fragments.MoreGameFragment;
import com.soldavex.ui.Fragments.UserInfoFragment;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuAndGamesTest extends SdkTestSupport {

    @Before
    public void clearMenuState() throws Exception {
        setStatic(MoreGameFragment.class, "instance", null);
        setStatic(AppListManager.class, "instance", null);
        setStatic(SdkUtils.class, "giftcodeUrl", "");
        Session.setActiveSession(null);
    }

    /**
     * Holds the controller of the last UserInfoActivity that userInfo() built, so a test can run
     * its pause, stop and destroy before building a second instance.
     */
    private ActivityController<UserInfoActivity> userInfo;

    /**
     * Quick login of a new guest (level 0) opens UserInfoActivity; returns it. Above the game the
     * login screen is no task root, so the SDK finishes it and the system destroys it.
     */
    private Activity userInfo() throws Exception {
        Preferences.getInstance().init(RuntimeEnvironment.getApplication());
        Preferences.getInstance().setLanguage(SdkConstants.LANG_EN);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The login screen is built from the very intent the game started, so it gets whatever
        // extras the game put on it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(login.get()).setIsTaskRoot(false);
        view(login.get(), "id_login_btnQuickLogin").performClick();
        // A single idle is not enough here: finishing happens only after the quick-login answer
        // comes back and is handled on the main looper.
        waitFor(() -> login.get().isFinishing());
        // Walks the finished login screen through its lifecycle as the system would. The intent it
        // started stays readable from its shadow afterwards.
        login.pause().stop().destroy();
        userInfo = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(login.get()).getNextStartedActivity());
        return userInfo.setup().get();
    }

    private static void press(Activity activity, int button) {
        // Footer views are looked up by number; for example, button 3 resolves to
        // drawable_ingame_menu_button3_selector. The idle runs the fragment commit that the click
        // posts.
        view(activity, "drawable_ingame_menu_button" + button + "_selector").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(Activity activity) {
        // Returns the fragment currently in the shared container, or null if there is none; an
        // instanceof check on null simply fails.
        return activity.getFragmentManager().findFragmentById(SdkUtils.getResourceId(activity, "id_fragment_container"));
    }

    private static View games(Activity activity, int i) throws Exception {
        // Waits until the adapter reports exactly three rows from the server answer. Passing a
        // null convertView makes getView inflate a fresh row, so its fields can be read without
        // laying out the list.
        waitFor(() -> MoreGameFragment.getInstance().gameListView.getAdapter().getCount() == 3);
        ListView list = MoreGameFragment.getInstance().gameListView;
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void footerOpensAccountAndMoreGames() throws Exception {
        Activity info = userInfo();
        assertEquals(UserInfoActivity.class, info.getClass());
        assertTrue(shown(info) instanceof UserInfoFragment);
        // On opening, button 1 is the selected one, matching the account fragment shown.
        assertTrue(view(info, "drawable_ingame_menu_button1_selector").isSelected());

        press(info, 2);
        assertTrue(shown(info) instanceof MoreGameFragment);
        assertTrue(view(info, "drawable_ingame_menu_button2_selector").isSelected());
        // Lets the game list answer arrive before the test switches back to the account fragment.
        games(info, 0);

        press(info, 1);
        assertTrue(shown(info) instanceof UserInfoFragment);
        assertTrue(view(info, "drawable_ingame_menu_button1_selector").isSelected());
    }

    @Test
    public void shareLogsInToFacebookAndShowsFriends() throws Exception {
        // A failed friend list request is told and closes the wait dialog.
        Request.setFriends(null);
        Activity info = userInfo();
        press(info, 3);
        waitFor(() -> "Cannot get the friend list. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The wait dialog is the latest dialog shown, so checking that it is not showing confirms
        // the failure path dismisses it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // One friend row of id, name and picture url; on this second press the Facebook login
        // succeeds and the list is shown.
        Request.setFriends(new String[][] {{"11", "Anna", "https://pic/anna"}});
        press(info, 3);
        waitFor(() -> shown(info) instanceof FriendListFragment);
        // clearMenuState nulled the active session, so an opened session here can only come from
        // this press.
        assertTrue(Session.getActiveSession().isOpened());
        assertEquals("Anna", ((Friend) FacebookManager.getInstance()
                .getFriends().get(0)).getName());
    }

    @Test
    public void logoutNeedsSecondPressWithinThreeSeconds() throws Exception {
        Activity info = userInfo();
        press(info, 4);
        assertEquals("Press again to logout", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(info) instanceof UserInfoFragment);
        // Advancing the looper clock by 3100 ms runs past the three-second window. The next press
        // therefore counts as a first press again and repeats the warning instead of logging out.
        // Resetting ShadowToast first makes sure that repeated text comes from the new press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        ShadowToast.reset();
        press(info, 4);
        assertEquals("Press again to logout", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());

        // This third press falls within the window of the second one, so the logout request is
        // sent.
        press(info, 4);
        waitFor(() -> "Logged out successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertNull(SdkUtils.getCurrentSession());
    }

    @Test
    public void additionalServicesFooterDoesTheSame() throws Exception {
        userInfo();
        // userInfo() is called only to log the guest in. Built without extras,
        // AdditionalServicesActivity opens on the friend list with button 3 selected.
        Activity more = Robolectric.buildActivity(AdditionalServicesActivity.class).setup().get();
        assertTrue(shown(more) instanceof FriendListFragment);
        assertTrue(view(more, "drawable_ingame_menu_button3_selector").isSelected());
        press(more, 2);
        assertTrue(shown(more) instanceof MoreGameFragment);
        press(more, 3);
        // The friend list appears only after the Facebook login answer is handled, hence the wait
        // rather than an assertion straight away.
        waitFor(() -> shown(more) instanceof FriendListFragment);
        assertTrue(Session.getActiveSession().isOpened());
        press(more, 1);
        assertTrue(shown(more) instanceof UserInfoFragment);
        press(more, 4);
        assertEquals("Press again to logout", ShadowToast.getTextOfLatestToast());
        press(more, 4);
        waitFor(() -> "Logged out successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameListShowsAdvertisedGamesAndTapOpensUrl() throws Exception {
        Activity info = userInfo();
        press(info, 2);
        // Index 1 is the second of the three rows the game list holds.
        View row = games(info, 1);
        assertEquals("Pirate Kingdom", ((TextView) row.findViewById(SdkUtils.getResourceId(info, "id_id_gamename"))).getText().toString());
        assertEquals("860 players", ((TextView) row.findViewById(SdkUtils.getResourceId(info, "id_gamer_amount"))).getText().toString());
        assertEquals("https://api.sdk-service.example:8443/sdk/icon/game2.png",
                ((NetworkImageView) row.findViewById(SdkUtils.getResourceId(info, "id_icon"))).getImageURL());
        // The tap starts an ACTION_VIEW intent for the game's page, which is read back through the
        // shadow instead of opening a browser.
        row.performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://api.sdk-service.example:8443/sdk/page/game2", open.getDataString());
    }

    @Test
    public void giftcodeTabHiddenWithoutUrlAndLoadsItWithDevice() throws Exception {
        Activity info = userInfo();
        press(info, 2);
        games(info, 0);
        // On the first visit to more games, the tab stays hidden.
        assertEquals(View.GONE, view(info, "id_tab_Giftcode").getVisibility());

        press(info, 1);
        // On the second visit the tab is shown, and the WebView has loaded the gift-code page with
        // this device's SDK id as the device parameter.
        press(info, 2);
        assertEquals(View.VISIBLE, view(info, "id_tab_Giftcode").getVisibility());
        String url = "https://api.sdk-service.example:8443/sdk/page/giftcode?device=" + SdkUtils.getSdkId();
        assertEquals(url, shadowOf((WebView) view(info, "id_giftcode_view")).getLastLoadedUrl());
        // The two tab headers toggle which container is visible; picking one hides the other.
        view(info, "id_tab_Giftcode").performClick();
        assertEquals(View.VISIBLE, view(info, "id_tab_GiftCodeContainer").getVisibility());
        assertEquals(View.GONE, view(info, "id_tab_GameContainer").getVisibility());
        view(info, "id_tab_MoreGame").performClick();
        assertEquals(View.VISIBLE, view(info, "id_tab_GameContainer").getVisibility());

        // The first UserInfoActivity is destroyed before a second one is built, so only one
        // instance is live.
        userInfo.pause().stop().destroy();
        // The isGiftCode extra opens straight on more games with button 2 selected. It shows the
        // gift-code container with the same url already loaded.
        Activity gift = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(info, UserInfoActivity.class).putExtra("isGiftCode", true)).setup().get();
        assertTrue(shown(gift) instanceof MoreGameFragment);
        assertTrue(view(gift, "drawable_ingame_menu_button2_selector").isSelected());
        assertEquals(View.VISIBLE, view(gift, "id_tab_GiftCodeContainer").getVisibility());
        assertEquals(url, shadowOf((WebView) view(gift, "id_giftcode_view")).getLastLoadedUrl());
    }

    @Test
    public void menuErrorsAreShown() throws Exception {
        Activity info = userInfo();
        // A refused game list answer: its message, and the wait dialog closes.
        Preferences.getInstance().setAppKey("wrong-key");
        press(info, 2);
        waitFor(() -> "Invalid sign".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, MoreGameFragment.getInstance().gameListView.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No server: the game list and the logout each tell so; OK on the latter goes to login.
        press(info, 1);
        // The accepted key is restored. With sandboxMode off, requests go to an endpoint where
        // nothing listens, so each one fails to connect.
        Preferences.getInstance().setAppKey("sdk-demo-key");
        SoldaVex.sandboxMode = false;
        press(info, 2);
        // Passing null as the earlier dialog lets alert accept any alert dialog that carries the
        // message view.
        Dialog games = alert(info, null);
        games.onBackPressed(); // asked for as not cancelable
        assertTrue(games.isShowing());
        // Two presses within the window send the logout request, which also fails and opens a
        // second alert. Passing games makes alert wait for a dialog other than the first.
        press(info, 4);
        press(info, 4);
        Dialog logout = alert(info, games);
        // Confirming the logout alert still opens the login screen, even though the server was
        // never reached.
        logout.findViewById(SdkUtils.getResourceId(info, "id_btn_alertDialog1")).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for an alert dialog other than before; checks its no-server message. */
    private static Dialog alert(Activity activity, Dialog before) throws Exception {
        int text = SdkUtils.getResourceId(activity, "id_txt_alertDialog");
        // Requiring the message view to be present keeps a progress dialog, which lacks it, from
        // being taken for the alert.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cannot connect to the server. \nPlease try again later.",
                ((TextView) dialog.findViewById(text)).getText().toString());
        return dialog;
    }
}
