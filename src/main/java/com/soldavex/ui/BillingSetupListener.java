/*
 * Receives the result of in-app billing setup for PaymentActivity and only logs it under
 * PaymentActivity.TAG: a setup-finished line first, then an error with the result when setup
 * failed.
 */
package com.soldavex.ui;

import android.util.Log;

import com.soldavex.util.billing.BillingHelper;
import com.soldavex.util.billing.BillingResult;

class BillingSetupListener implements BillingHelper.OnSetupFinishedListener {

	final PaymentActivity activity;

	BillingSetupListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		Log.i(PaymentActivity.TAG, "Setup finished.");
		if (!result.isSuccess()) {
			Log.e(PaymentActivity.TAG, "Problem setting up in-app billing: " + result);
		} else {
			if (PaymentActivity.iabHelper == null) {
			}

		}
	}
}
