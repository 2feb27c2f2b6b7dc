/*
 * Drives the payment screen's bank and Google Play flows under Robolectric and checks the requests
 * sent, the pages loaded and the dialogs and toasts shown. Each test opens the screen with
 * openPayment and taps views found by resource name. It then idles the main looper, or polls with
 * waitFor, so that queued callbacks and replies are handled before it asserts. BillingHelper's
 * static paid map holds the purchase state that the billing helper reports: it is emptied before
 * each test, filled with setPaid and read back through owned(). Each param check comes right after
 * the tap whose request it inspects.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.manager.ActionManager;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Fragments.BankPaymentFragment;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.util.SdkUtils;
import com.soldavex.util.billing.BillingHelper;
import com.soldavex.util.billing.Purchase;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BankGooglePaymentTest extends SdkTestSupport {
    /**
     * The product of the first Google package: tapping row 0 of that list sends this id as
     * product_id.
     */
    private static final String SKU = "com.brarerix.publish.rxxj.knb100";

    @Before
    public void noOwnedPurchases() throws Exception {
        // The map is static, so a purchase set in one test would otherwise still be owned in the
        // next and change which Google path runs.
        setStatic(BillingHelper.class, "paid", new HashMap());
    }

    /** The purchase the billing stand-in holds for SKU, or null. */
    private static Purchase owned() {
        // A one-element array lets the callback lambda store its result, since a lambda cannot
        // assign a local variable.
        Purchase[] found = new Purchase[1];
        PaymentActivity.getIabHelper().queryInventory((result, inventory) -> found[0] = inventory.getPurchase(SKU));
        // The inventory callback is posted to the main looper, so idling runs it before found[0]
        // is read; if it never runs, the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    private static void addGoogleAccount(Activity pay) {
        // Without an account of type com.google, the Google button only shows a toast and opens
        // the add-account screen (see googlePaymentNeedsAccountThenBuysPackage).
        shadowOf(AccountManager.get(pay)).addAccount(new Account("player@gmail.com", "com.google"));
    }

    private static String dialogText() {
        return ((TextView) dialogView(ShadowDialog.getLatestDialog(), "id_txt_alertDialog")).getText().toString();
    }

    private static View dialogView(Dialog dialog, String name) {
        // Ids are resolved by name against the dialog's own context, because the layouts are
        // looked up by name through SdkUtils rather than through a generated R class.
        return dialog.findViewById(SdkUtils.getResourceId(dialog.getContext(), name));
    }

    /** Taps the first bank package and waits for its page; returns the fragment. */
    private BankPaymentFragment startBankPayment(Activity pay) throws Exception {
        view(pay, "id_btn_payment_bank").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read after idling so that the instance belongs to the bank screen the button has just
        // shown.
        BankPaymentFragment bank = BankPaymentFragment.getInstance();
        ListView list = (ListView) view(pay, "id_packages");
        // Position 0 is the first bank package, which the tests expect to cost 50000.
        list.performItemClick(null, 0, 0);
        // paymentStarted turns true only once the bank request has been answered, so returning
        // earlier would leave transRef unset.
        waitFor(() -> bank.paymentStarted);
        return bank;
    }

    @Test
    public void bankPackageLoadsBankPageAndPaidConfirmIsShown() throws Exception {
        Activity pay = openPayment();
        BankPaymentFragment bank = startBankPayment(pay);
        assertEquals("50000", param("amount"));
        assertTrue(bank.transRef.startsWith("BANK"));
        // The page URL carries the transRef that the bank request returned, so later checks can
        // tie the confirm step to that transaction.
        assertEquals("https://api.sdk-service.example:8443/sdk/page/bank?trans_ref=" + bank.transRef,
                shadowOf((WebView) view(pay, "id_bank_view")).getLastLoadedUrl());
        // A link on the bank page is loaded once, by the client, in the same view.
        WebView web = (WebView) view(pay, "id_bank_view");
        // Returning true means the client has handled the link itself; the last loaded URL then
        // shows it opened in the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://bank.example/otp"));
        assertEquals("https://bank.example/otp", shadowOf(web).getLastLoadedUrl());

        view(pay, "id_header_btnBack").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog is not cancelable, so Back must leave it open and the player can only answer
        // with one of its buttons.
        confirm.onBackPressed(); // asked for as not cancelable
        assertTrue(confirm.isShowing());
        assertEquals("Click submit after finished payment on website",
                ((TextView) dialogView(confirm, "id_txt_alertDialog")).getText().toString());
        // Marked paid before the submit button is tapped, so that the check sent with this
        // trans_ref finds the payment.
        server.markBankPaid(bank.transRef);
        dialogView(confirm, "id_btn_alertDialog1").performClick();
        assertEquals(bank.transRef, param("trans_ref"));
        // Waits until a new dialog replaces the confirm dialog, which happens only when the reply
        // arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals("Payment successful: 50000 VND", ((TextView) dialogView(ShadowDialog.getLatestDialog(),
                "id_txt_alertDialog")).getText().toString());
    }

    /**
     * Covers the token refresh, the unpaid answer, Back before a package is picked, WebView errors
     * and Cancel, each on its own freshly opened screen.
     */
    @Test
    public void bankUnpaidConfirmCancelAndExpiredToken() throws Exception {
        // An expired access token is refreshed and the bank request resent with the new one.
        Activity pay = openPayment();
        String oldToken = SdkUtils.getCurrentSession().getAccessToken();
        server.expireToken(oldToken);
        BankPaymentFragment bank = startBankPayment(pay);
        // The resent request carries the session's new token, so it differs from the expired one
        // and matches the token now saved.
        assertNotEquals(oldToken, param("access_token"));
        assertEquals(SdkUtils.getCurrentSession().getAccessToken(), param("access_token"));

        // Unpaid: the server's message, and the screen closes.
        view(pay, "id_header_btnBack").performClick();
        // Button 1 is submit; nothing was marked paid, so the server answers with its unpaid
        // message as a toast.
        dialogView(ShadowDialog.getLatestDialog(), "id_btn_alertDialog1").performClick();
        waitFor(() -> "The payment has not been received yet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bank.paymentStarted);
        assertTrue(pay.isFinishing());

        // Back before a payment started returns to the methods; page errors and the bank's cancel
        // page show their messages; Cancel drops the payment without asking the server.
        pay = openPayment();
        // Only the bank screen is shown here and no package is tapped, so no payment has started
        // and Back goes back instead of asking.
        view(pay, "id_btn_payment_bank").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view(pay, "id_header_btnBack").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PaymentMethodFragment", SoldaVex.getInstance().getCurrentFragmentName());
        bank = startBankPayment(pay);
        WebView web = (WebView) view(pay, "id_bank_view");
        // Error code -2 with a host-lookup description; the client replaces the page with its own
        // HTML message, read back through loadDataWithBaseURL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "https://bank.example/");
        assertEquals("Can not connect to server.<br/>Please try again.", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The start of this URL is treated as the bank's cancel page, and the client shows the
        // cancelled message instead of the page.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://payment.example/", null);
        assertEquals("The payment process was cancelled. Please try again.",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        view(pay, "id_header_btnBack").performClick();
        // Button 2 is Cancel; the last request is still the bank payment request, which shows that
        // no check was sent.
        dialogView(ShadowDialog.getLatestDialog(), "id_btn_alertDialog2").performClick();
        assertFalse(bank.paymentStarted);
        assertTrue(pay.isFinishing());
        assertEquals("https://api.sdk-service.example:8443/sdk/paymentbank", GameSdkApi.getInstance().getLastRequest().getUrl());
    }

    @Test
    public void googlePaymentNeedsAccountThenBuysPackage() throws Exception {
        Activity pay = openPayment();
        // No account has been added yet, so this tap only warns and opens the system add-account
        // screen.
        view(pay, "id_btn_payment_google").performClick();
        assertEquals("Please add a Google account to pay via Google", ShadowToast.getTextOfLatestToast());
        Intent signIn = shadowOf(pay).getNextStartedActivity();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, signIn.getAction());
        // The intent limits the account types to Google, so the settings screen offers only that
        // kind of account.
        assertEquals("com.google", signIn.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES)[0]);

        addGoogleAccount(pay);
        view(pay, "id_btn_payment_google").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) view(pay, "id_packages");
        // Two in-app packages; the first row shows its price with the currency.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("0.99 USD", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(SdkUtils.getResourceId(pay, "id_textMoney"))).getText().toString());
        // Nothing is owned yet, so tapping a package sends nothing to the server: the last request
        // is still the config fetch.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameSdkApi.getInstance().getLastRequest().getUrl().endsWith("/getconfig"));

        BillingHelper.setPaid(SKU);
        Purchase purchase = owned();
        // The purchase token is marked paid on the server before the tap, so that verification
        // passes.
        server.markGooglePaid(purchase.getPurchaseToken());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Action 16 marks the package-tap path, where an owned purchase is verified by
        // purchase_token and product_id.
        assertEquals(16, ActionManager.getInstance().getAction());
        assertEquals(purchase.getPurchaseToken(), param("purchase_token"));
        assertEquals(SKU, param("product_id"));
        // The purchase disappears from the inventory once it has been consumed, which happens only
        // after the server accepts it.
        waitFor(() -> owned() == null);
        assertEquals("Purchase successful", dialogText());
    }

    @Test
    public void ownedPurchaseIsReportedAgain() throws Exception {
        Activity pay = openPayment();
        addGoogleAccount(pay);
        BillingHelper.setPaid(SKU);
        Purchase purchase = owned();
        server.markGooglePaid(purchase.getPurchaseToken());
        view(pay, "id_btn_payment_google").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Action 18 marks this re-report path, which sends the Google order id rather than the
        // purchase token.
        assertEquals(18, ActionManager.getInstance().getAction());
        assertEquals(purchase.getOrderId(), param("google_order_id"));
        waitFor(() -> owned() == null);
        assertEquals("Purchase successful", dialogText());
    }

    @Test
    public void unverifiedGooglePurchaseStaysOwned() throws Exception {
        Activity pay = openPayment();
        addGoogleAccount(pay);
        BillingHelper.setPaid(SKU);
        view(pay, "id_btn_payment_google").performClick();
        waitFor(() -> "The purchase was not verified".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast makes the second waitFor need a new toast from the package tap,
        // rather than matching the first one.
        ShadowToast.reset();
        ListView list = (ListView) view(pay, "id_packages");
        list.performItemClick(null, 0, 0);
        waitFor(() -> "The purchase was not verified".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(16, ActionManager.getInstance().getAction());
        // A refused purchase stays in the inventory, so it is offered for verification again on
        // the next attempt.
        assertTrue(owned() != null);
    }
}
