/*
 * Cancel button of the payment dialog. It clears the fragment's paymentStarted flag so onResume
 * brings the bank list back, dismisses the manager's current dialog, and finishes the activity
 * unless it is the task root.
 */
package com.soldavex.ui.Dialog;

import android.app.Activity;
import android.view.View;

import com.soldavex.ui.Fragments.BankPaymentFragment;

class CancelOnClickListener implements View.OnClickListener
{
	final AlertDialogManager manager;

	final Activity activity;

	CancelOnClickListener(AlertDialogManager manager, Activity activity)
	{
		super();
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		BankPaymentFragment.getInstance().paymentStarted = false;
		manager.dismissDialog();
		if (!activity.isTaskRoot())
		{
			activity.finish();
		}

	}
}
