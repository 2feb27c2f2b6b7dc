/*
 * Hosts the payment flow: onCreate records itself in instance, loads itemList from PaymentConfig,
 * creates a new BillingHelper and starts its setup, then adds PaymentMethodFragment on a fresh
 * start. Fragments and billing callbacks reach that state through the static fields and the three
 * shared listeners rather than through the activity. verifyPurchase and requestSignIn work on
 * instance, so some PaymentActivity must have been created before they run.
 */
package com.soldavex.ui;

import static com.soldavex.util.SdkUtils.getResourceId;
import static com.soldavex.util.SdkUtils.setFullScreen;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;

import com.soldavex.manager.SoldaVex;
import com.soldavex.model.PaymentConfig;
import com.soldavex.ui.Fragments.PaymentMethodFragment;
import com.soldavex.util.SdkUtils;
import com.soldavex.util.billing.BillingHelper;
import com.soldavex.util.billing.Purchase;

import java.util.ArrayList;

/**
 * Payment screen, started once the payment config has loaded. It opens on PaymentMethodFragment
 * and owns the Google Play billing helper and its listeners.
 */
public class PaymentActivity extends BaseActivity {
    static final String TAG = PaymentActivity.class.getSimpleName();
    /**
     * Points to the most recently created instance.
     */
    static PaymentActivity instance;
    /**
     * Cleared when the activity is destroyed; the billing listeners then ignore late results.
     */
    public static BillingHelper iabHelper;
    /**
     * The in-app packages (AccountInfo, productId = SKU) from PaymentConfig.
     */
    static ArrayList itemList;
    /**
     * The purchase last sent to the server; consumed once the server has accepted it.
     */
    static Purchase currentPurchase;

    /**
     * Gets the result of launchPurchase and sends a successful purchase to the server.
     */
    public static final BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener();
    /**
     * Gets the owned purchases when PaymentFragment opens and sends one not yet consumed.
     */
    public static final BillingHelper.OnInventoryQueryListener inventoryQueryListener = new InventoryQueryListener();
    /**
     * Gets the result of consuming the purchase the server accepted.
     */
    public static final BillingHelper.OnConsumeFinishedListener consumeFinishedListener = new ConsumeFinishedListener();

    /**
     * Null before the first onCreate and after the newest instance is destroyed.
     */
    public static BillingHelper getIabHelper() {
        return iabHelper;
    }

    /**
     * The purchase to consume after the server accepted it, or null before any was sent.
     */
    public static Purchase getCurrentPurchase() {
        return currentPurchase;
    }

    /**
     * A purchase is replayed only when it was made for this app and carries a token for the server
     * to check.
     */
    static boolean verifyPurchase(Purchase purchase) {
        // Example: a purchase with a token but another package name fails at the first check, and
        // one with this package but an empty or null token fails at the second.
        return instance.getPackageName().equals(purchase.getPackageName())
                && !TextUtils.isEmpty(purchase.getPurchaseToken());
    }

    /**
     * Google payment needs a Google account on the device: opens the system screen that adds one.
     */
    public static void requestSignIn() {
        SdkUtils.showToast(instance, !SdkUtils.isVietnamese() ? "Please add a Google account to pay via Google" : "Vui lòng thêm tài khoản Google để thanh toán qua Google");
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        // Restricts the account types the system screen offers to Google accounts.
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
        instance.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which runs below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;

        // A touch outside the dialog-styled window does not finish the activity.
        setFinishOnTouchOutside(false);
        SoldaVex.getInstance().setContext(this);

        // The theme is set before setContentView so the inflated layout uses the dialog style.
        setTheme(getResourceId(this, "style_UserDialog"));
        setContentView(getResourceId(this, "layout_ingame_container_login_fragment"));

        // Assigned on every creation, replacing the list an earlier instance loaded.
        itemList = PaymentConfig.getInstance().getInAppPackages();
        iabHelper = new BillingHelper(this);
        // Setup results go to a BillingSetupListener bound to this instance.
        iabHelper.startSetup(new BillingSetupListener(this));

        // After recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .add(getResourceId(this, "id_fragment_container"), new PaymentMethodFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance keeps its own helper.
        if (instance == this) {
            // Example: if a recreated activity's onCreate runs before the old one's onDestroy,
            // instance already names the new one, so the old onDestroy leaves the new helper in
            // place.
            iabHelper = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on each resume, including the return from the add-account screen that
        // requestSignIn opens.
        setFullScreen(this);
    }
}
