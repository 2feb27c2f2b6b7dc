/*
 * Tests how the payment config shapes the method buttons, the package lists and the card form, and
 * how card payments, the payment log and the customer-care link behave. Each test drives the
 * screen under Robolectric through openPayment or startGame, taps views looked up by resource name
 * and waits for replies with waitFor. The config is fetched when the screen opens, so config
 * changes on server must be made before openPayment. The last test checks that a token refresh
 * happens for both the config request and a card request, and that a session the server no longer
 * knows leads back to the login screen.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.account.Preferences;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.AccountInfo;
import com.soldavex.model.IGSession;
import com.soldavex.model.PaymentConfig;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CardPaymentTest extends SdkTestSupport {

    private static boolean started(Activity from, Class cls) {
        // peekNextStartedActivity does not remove the intent from the queue, so this check can be
        // polled by waitFor without using it up before next() reads it.
        Intent i = shadowOf(from).peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(cls.getName());
    }

    private static String text(View root, Activity activity, String id) {
        return ((TextView) root.findViewById(SdkUtils.getResourceId(activity, id))).getText().toString();
    }

    private static void fillCard(Activity pay, String serial, String pin) {
        ((TextView) view(pay, "id_card_serial")).setText(serial);
        ((TextView) view(pay, "id_card_pinnumber")).setText(pin);
    }

    /** The text of the latest alert dialog, or null while the latest dialog is another one. */
    private static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null when there is no dialog yet or the latest dialog has no alert text view, so
        // waitFor(() -> dialogText() != null) waits for an alert dialog.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(
                SdkUtils.getResourceId(dialog.getContext(), "id_txt_alertDialog"));
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void configDecidesMethodsPackagesAndCards() throws Exception {
        Activity pay = openPayment();
        assertEquals("Choose payment method", ((TextView) view(pay, "id_caption_id")).getText().toString());
        for (String button : new String[] {"id_btn_payment_card", "id_btn_payment_bank", "id_btn_payment_google"}) {
            assertEquals(View.VISIBLE, view(pay, button).getVisibility());
        }
        PaymentConfig config = PaymentConfig.getInstance();
        // Card and bank each list four packages, and the in-app list is read by position: index 1
        // is the second Google product.
        assertEquals(4, config.getCardPackages().size());
        assertEquals(4, config.getBankPackages().size());
        AccountInfo item = (AccountInfo) config.getInAppPackages().get(1);
        assertEquals("com.brarerix.publish.rxxj.knb550", item.getProductId());
        assertEquals("4.99", item.getAmount());
        assertEquals("550 KNB", item.getValue());
        assertEquals(4, config.getCards().size());

        server.setMethodEnabled("card", false);
        server.setMethodEnabled("google", false);
        // The disabled methods are put back in finally, so a failed open does not leave later
        // tests with hidden buttons.
        try {
            pay = openPayment();
        } finally {
            server.setMethodEnabled("card", true);
            server.setMethodEnabled("google", true);
        }
        // The screen was built from the config fetched while the methods were off, so re-enabling
        // them on server afterwards does not change these buttons.
        assertEquals(View.GONE, view(pay, "id_btn_payment_card").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "id_btn_payment_bank").getVisibility());
        assertEquals(View.GONE, view(pay, "id_btn_payment_google").getVisibility());
    }

    @Test
    public void cardFormListsDistributorsAndSendsOnlyCompleteCards() throws Exception {
        Activity pay = openPayment();
        view(pay, "id_btn_payment_card").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = (Spinner) view(pay, "id_cardlist");
        assertEquals(4, spinner.getAdapter().getCount());
        // Drop-down row 1 is the second distributor, and its logo must come from the matching
        // drawable resource.
        View row = spinner.getAdapter().getDropDownView(1, null, spinner);
        assertEquals("Mobifone", text(row, pay, "id_text"));
        ImageView logo = (ImageView) row.findViewById(SdkUtils.getResourceId(pay, "id_distributor_logo"));
        assertEquals(SdkUtils.getResourceId(pay, "drawable_ingame_mobifone_logo"),
                shadowOf(logo.getDrawable()).getCreatedFromResId());

        // Incomplete: a toast and no request.
        fillCard(pay, "SER123", "");
        view(pay, "id_btnCardPayment").performClick();
        assertEquals("Card info is invalid, please check and try again", ShadowToast.getTextOfLatestToast());
        // The last request is still the config fetch, which shows the incomplete card was never
        // sent.
        assertTrue(GameSdkApi.getInstance().getLastRequest().getUrl().endsWith("/getconfig"));

        // Complete but unpaid: the stand-in's message.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        fillCard(pay, "SER123", "PIN456");
        view(pay, "id_btnCardPayment").performClick();
        assertEquals("PIN456", param("pin"));
        assertEquals("SER123", param("serial"));
        // With the second distributor selected, the card type sent is "2".
        assertEquals("2", param("type"));
        waitFor(() -> "The card is invalid or has already been used".equals(ShadowToast.getTextOfLatestToast()));

        // Marked paid with its amount, so this card is accepted and the reply's amount appears in
        // the dialog.
        server.markCardPaid("PIN789", "SER789", 50000);
        fillCard(pay, "SER789", "PIN789");
        view(pay, "id_btnCardPayment").performClick();
        waitFor(() -> dialogText() != null);
        assertEquals("Card accepted: 50000 VND", dialogText());
    }

    @Test
    public void regulationsListCardPackagesAndCareLinkNamesPlayerAndGame() throws Exception {
        Activity pay = openPayment();
        view(pay, "id_customer_care").performClick();
        Intent care = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, care.getAction());
        // The care link names the player and the game through query parameters, taken here from
        // the current session.
        assertEquals("/open.php", care.getData().getPath());
        assertEquals(SdkUtils.getCurrentSession().getUsername(), care.getData().getQueryParameter("username"));
        assertEquals(SdkUtils.getCurrentSession().getUserId() + "", care.getData().getQueryParameter("userid"));
        assertEquals("SDK Demo", care.getData().getQueryParameter("gamename"));

        view(pay, "id_btn_payment_card").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view(pay, "id_card_rate").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Regulations conversion", ((TextView) view(pay, "id_caption_id")).getText().toString());
        ListView list = (ListView) view(pay, "id_packages");
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        // Row 3 is the largest package; its price is shown with a thousands separator and its
        // value as a count of the game currency.
        assertEquals("100,000 VND", text(row, pay, "id_textMoney"));
        assertEquals("1000 KNB", text(row, pay, "id_textValue"));
    }

    @Test
    public void paymentLogListsPaidPaymentsAndCopiesARow() throws Exception {
        login = startGame(SdkConstants.LANG_EN);
        view(login, "id_login_btnQuickLogin").performClick();
        // Quick login opens the user-info screen, and next(login) then takes that started intent.
        waitFor(() -> started(login, UserInfoActivity.class));
        Activity info = next(login);
        view(info, "id_btn_tab_Transaction").performClick();
        // Before any payment the log shows its empty-state text instead of rows.
        waitFor(() -> view(info, "id_list_transaction_text").getVisibility() == View.VISIBLE);
        assertEquals("You have not made any payment",
                ((TextView) view(info, "id_list_transaction_text")).getText().toString());

        SdkResponseHandler handler = new SdkResponseHandler();
        server.markCardPaid("PIN1", "SER1", 20000);
        // The card is sent through the API directly, while the user-info screen stays open; one
        // paid and one refused card are sent.
        GameSdkApi.getInstance().paymentCard("PIN1", "SER1", 1, handler.getSuccessListener(), handler.getTimeoutErrorListener());
        waitFor(() -> "Card accepted: 20000 VND".equals(dialogText()));
        GameSdkApi.getInstance().paymentCard("PIN2", "SER2", 1, handler.getSuccessListener(), handler.getTimeoutErrorListener());
        waitFor(() -> "The card is invalid or has already been used".equals(ShadowToast.getTextOfLatestToast()));

        view(info, "id_btn_tab_Transaction").performClick();
        ListView list = (ListView) view(info, "id_list_transaction_log");
        // The tab is tapped again to reload the log, and the wait lasts until rows arrive.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Only the accepted card appears, so refused payments are not logged.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String id = text(row, info, "id_userTransaction_transactionId");
        String time = text(row, info, "id_userTransaction_responseTime");
        assertTrue(id.startsWith("CARD"));
        assertEquals("20000", text(row, info, "id_userTransaction_amount"));
        assertEquals("CARD", text(row, info, "id_userTransaction_transactionType"));
        list.performItemClick(row, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping a row copies its transaction id, amount, time and type, joined by underscores.
        assertEquals(id + "_20000_" + time + "_CARD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenIsRefreshedAndEndedSessionGoesToLogin() throws Exception {
        // The config and the card request each go out again with the refreshed token.
        openPayment();
        String oldToken = SdkUtils.getCurrentSession().getAccessToken();
        server.expireToken(oldToken);
        Activity pay = openPayment();
        String newToken = SdkUtils.getCurrentSession().getAccessToken();
        assertNotEquals(oldToken, newToken);
        // The config request was resent with the refreshed token after the server refused the
        // expired one.
        assertEquals(newToken, param("access_token"));

        server.expireToken(newToken);
        view(pay, "id_btn_payment_card").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fillCard(pay, "SER1", "PIN1");
        view(pay, "id_btnCardPayment").performClick();
        waitFor(() -> "The card is invalid or has already been used".equals(ShadowToast.getTextOfLatestToast()));
        // The card request was refreshed too: it went out with a newer token than the one just
        // expired.
        assertNotEquals(newToken, param("access_token"));

        // A session the server no longer knows: back to the login screen.
        SdkUtils.saveSession(new IGSession(new JSONObject(Preferences.getInstance().getCurrentUser())
                .put("access_token", "unknown")));
        // The activity is captured before the request, because the login screen is started from
        // whichever activity is current at that moment.
        Activity current = SoldaVex.getInstance().getActivity();
        SdkResponseHandler handler = new SdkResponseHandler();
        GameSdkApi.getInstance().fetchConfig(handler.getSuccessListener(), handler.getTimeoutErrorListener());
        waitFor(() -> started(current, LoginActivity.class));
        assertEquals("Your session has ended, please log in again", ShadowToast.getTextOfLatestToast());
    }
}
