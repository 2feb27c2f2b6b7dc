/*
 * Handles a billing inventory query. On success it walks PaymentActivity.itemList, looking for an
 * item whose product has a purchase that PaymentActivity.verifyPurchase accepts. It stores the
 * first such purchase as currentPurchase, sends it to the server through paymentGoogleOrder and
 * shows a progress dialog. Failures are only logged.
 */
package com.soldavex.ui;

import android.util.Log;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.model.AccountInfo;
import com.soldavex.util.SdkUtils;
import com.soldavex.util.billing.BillingHelper;
import com.soldavex.util.billing.BillingResult;
import com.soldavex.util.billing.Inventory;
import com.soldavex.util.billing.Purchase;

final class InventoryQueryListener implements BillingHelper.OnInventoryQueryListener {

	@Override
	public void onInventoryQueryFinished(BillingResult result, Inventory inventory) {
		Log.i(PaymentActivity.TAG, "Query inventory finished.");
		// Nothing is done while PaymentActivity.iabHelper is null.
		if (PaymentActivity.iabHelper == null) {
			return;
		}

		if (!result.isFailure()) {
			Log.i(PaymentActivity.TAG, "Query inventory was successful.");
			// A null item list or inventory ends the handler with nothing sent.
			if (PaymentActivity.itemList != null && inventory != null) {
				for (int i = 0; i < PaymentActivity.itemList.size(); i++) {
					// Each item's productId is used as its SKU.
					Purchase purchase = inventory.getPurchase(((AccountInfo) PaymentActivity.itemList.get(i)).getProductId());
					// An owned, valid purchase that was not consumed yet is reported to the server again
					if (purchase != null && PaymentActivity.verifyPurchase(purchase)) {
						PaymentActivity.currentPurchase = purchase;
						SdkResponseHandler handler = new SdkResponseHandler();
						GameSdkApi.getInstance().paymentGoogleOrder(purchase.getPackageName(), purchase.getSku(),
								purchase.getPurchaseToken(), purchase.getOrderId(),
								handler.getSuccessListener(), handler.getTimeoutErrorListener());
						SdkUtils.showProgressDialog(PaymentActivity.instance);
						// Returning here reports at most one purchase per query; later items are
						// not checked.
						return;
					}
				}
			}
		} else {
			Log.e(PaymentActivity.TAG, "Failed to query inventory: " + result);
		}
	}
}
