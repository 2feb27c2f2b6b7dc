/*
 * Handles the result of a purchase flow. A failure dismisses the progress dialog and is logged. A
 * success stores the purchase as PaymentActivity.currentPurchase and reports it to the server
 * through paymentGoogle, passing the listeners of a new SdkResponseHandler.
 */
package com.soldavex.ui;

import android.util.Log;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.model.AccountInfo;
import com.soldavex.util.SdkUtils;
import com.soldavex.util.billing.BillingHelper;
import com.soldavex.util.billing.BillingResult;
import com.soldavex.util.billing.Purchase;

/**
 * On success, every itemList entry whose productId equals the SKU triggers paymentGoogle, so
 * duplicate entries report the same purchase twice.
 */
final class PurchaseFinishedListener implements BillingHelper.OnPurchaseFinishedListener {

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		Log.i(PaymentActivity.TAG, "Purchase finished: " + result + ", purchase: " + purchase);
		// Nothing happens while PaymentActivity.iabHelper is null, and the progress dialog is not
		// dismissed.
		if (PaymentActivity.iabHelper == null) {
			return;
		}

		if (result.isFailure()) {
			SdkUtils.dismissProgressDialog();
			Log.e(PaymentActivity.TAG, "Error purchasing: " + result);
		} else {
			Log.i(PaymentActivity.TAG, "Purchase successful.");

			// If no item's productId matches the SKU, the success branch sends nothing and leaves
			// currentPurchase unchanged.
			for (int i = 0; i < PaymentActivity.itemList.size(); ++i) {
				if (purchase.getSku().equals(((AccountInfo) PaymentActivity.itemList.get(i)).getProductId())) {
					PaymentActivity.currentPurchase = purchase;
					SdkResponseHandler handler = new SdkResponseHandler();
					GameSdkApi.getInstance().paymentGoogle(purchase.getPackageName(), purchase.getSku(),
							purchase.getPurchaseToken(), purchase.getOrderId(),
							handler.getSuccessListener(), handler.getTimeoutErrorListener());
				}
			}

		}
	}
}
