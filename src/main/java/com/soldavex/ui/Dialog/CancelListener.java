/*
 * Handles cancellation of the payment dialog by setting BankPaymentFragment's shared
 * paymentStarted flag to true, so the fragment's onResume leaves its tabs as they are.
 */
package com.soldavex.ui.Dialog;

import android.content.DialogInterface;

import com.soldavex.ui.Fragments.BankPaymentFragment;

class CancelListener implements DialogInterface.OnCancelListener
{
	final AlertDialogManager manager;

	CancelListener(AlertDialogManager manager)
	{
		super();
		this.manager = manager;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		BankPaymentFragment.getInstance().paymentStarted = true;
	}
}
