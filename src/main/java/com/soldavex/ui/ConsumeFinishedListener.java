/*
 * Logs the outcome of consuming an in-app purchase under PaymentActivity.TAG: the purchase and
 * result, its raw JSON and signature, then success or error and an end marker.
 */
package com.soldavex.ui;

import android.util.Log;

import com.soldavex.util.billing.BillingHelper;
import com.soldavex.util.billing.BillingResult;
import com.soldavex.util.billing.Purchase;

final class ConsumeFinishedListener implements BillingHelper.OnConsumeFinishedListener {

	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
		Log.i(PaymentActivity.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		Log.i(PaymentActivity.TAG, "Consumption finished. Orginal Json: " + purchase.getOriginalJson());
		Log.i(PaymentActivity.TAG, "Consumption finished. Signature: " + purchase.getSignature());
		// When the shared PaymentActivity.iabHelper is null, the success or error line and the end
		// marker are not written.
		if (PaymentActivity.iabHelper == null) {
			return;
		}

		if (result.isSuccess()) {
			Log.i(PaymentActivity.TAG, "Consumption successful. Provisioning.");
		} else {
			Log.e(PaymentActivity.TAG, "Error while consuming: " + result);
		}

		Log.i(PaymentActivity.TAG, "End consumption flow.");
	}
}
