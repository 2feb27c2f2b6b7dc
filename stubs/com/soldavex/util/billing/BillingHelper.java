// Stand-in for Google Play in-app billing, an outside service not available here.
package com.soldavex.util.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * In-app billing answered in memory. Nobody pays here: a purchase flow ends with a failure and
 * the inventory is empty, unless a test marks a product paid with setPaid. A paid product is owned
 * (bought, and shown by queries) until it is consumed. Results are posted to the main looper, as
 * Play's answers arrive after the call returns.
 */
public class BillingHelper {

	/** SKU -> its owned Purchase, made when first handed out (null until then). */
	private static Map paid = new HashMap();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String packageName;

	public BillingHelper(Context context) {
		this.packageName = context.getPackageName();
	}

	/**
	 * Test hook: the user has paid for this product once; it stays owned until consumed.
	 */
	public static void setPaid(String sku) {
		paid.put(sku, null);
	}

	/**
	 * Setup always succeeds here without reaching Play; against Play it reports an error when
	 * billing is unavailable on the device.
	 */
	public void startSetup(final OnSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onSetupFinished(new BillingResult(0, "Setup successful."));
			}
		});
	}

	/**
	 * Buys sku. The purchase screen, requestCode and payload play no part here: a paid product
	 * finishes with its purchase, any other with a failure and no purchase.
	 */
	public void launchPurchase(Activity activity, String sku, int requestCode,
			final OnPurchaseFinishedListener listener, String payload) {
		final Purchase purchase = owned(sku);
		final BillingResult result = purchase != null ? new BillingResult(0, "Success")
				: new BillingResult(1, "User did not pay.");
		handler.post(new Runnable() {
			public void run() {
				listener.onPurchaseFinished(result, purchase);
			}
		});
	}

	/**
	 * Lists the owned purchases.
	 */
	public void queryInventory(final OnInventoryQueryListener listener) {
		Map purchases = new HashMap();
		for (Iterator it = paid.keySet().iterator(); it.hasNext();) {
			String sku = (String) it.next();
			purchases.put(sku, owned(sku));
		}
		final Inventory inventory = new Inventory(purchases);
		handler.post(new Runnable() {
			public void run() {
				listener.onInventoryQueryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * Consumes the purchase so it is no longer owned; fails when it is not owned.
	 */
	public void queryInventory(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final BillingResult result;
		// Purchases are matched by object identity here, so a Purchase this stub did not hand out
		// fails even for an owned sku; Play matches by purchase token.
		if (purchase == paid.get(purchase.getSku())) {
			paid.remove(purchase.getSku());
			result = new BillingResult(0, "Successful consume of sku " + purchase.getSku());
		} else {
			result = new BillingResult(8, "Item not owned: " + purchase.getSku());
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	private Purchase owned(String sku) {
		if (!paid.containsKey(sku))
			return null;
		if (paid.get(sku) == null)
			paid.put(sku, new Purchase(packageName, sku));
		return (Purchase) paid.get(sku);
	}

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface OnInventoryQueryListener {
		void onInventoryQueryFinished(BillingResult result, Inventory inventory);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}
}
