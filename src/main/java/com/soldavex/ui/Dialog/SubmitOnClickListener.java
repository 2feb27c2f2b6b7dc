/*
 * OK button of the payment dialog. It clears the fragment's paymentStarted flag and dismisses the
 * dialog. It then shows a progress dialog and sends the transaction reference to
 * confirmBankPayment, using the listeners of a freshly created response handler.
 */
package com.soldavex.ui.Dialog;

import android.app.Activity;
import android.view.View;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Fragments.BankPaymentFragment;
import com.soldavex.util.SdkUtils;

class SubmitOnClickListener implements View.OnClickListener {
	final AlertDialogManager manager;
	final String reference;
	final Activity activity;

	SubmitOnClickListener(AlertDialogManager manager, String reference, Activity activity)
	{
		super();
		this.manager = manager;
		this.reference = reference;
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		BankPaymentFragment.getInstance().paymentStarted = false;
		manager.dismissDialog();
		SdkResponseHandler handler = new SdkResponseHandler();
		// The progress dialog is attached to the activity held by SoldaVex, not to this listener's
		// activity, which may be finished a few lines below.
		SdkUtils.showProgressDialog(SoldaVex.getInstance().getActivity());
		GameSdkApi.getInstance().confirmBankPayment(reference, handler.getSuccessListener(),
				handler.getTimeoutErrorListener());
		if (!activity.isTaskRoot())
		{
			activity.finish();
		}
	}

}
