/*
 * OK button for alerts built with a finish flag. It finishes the activity only when the flag is
 * set and the activity is not the task root, and then dismisses the manager's dialog; with the
 * flag false the click only dismisses.
 */
package com.soldavex.ui.Dialog;

import android.app.Activity;
import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
	final AlertDialogManager manager;
	final boolean finishOnClose;
	final Activity activity;

	FinishOnClickListener(AlertDialogManager manager, boolean finishOnClose, Activity activity)
	{
		super();
		this.manager = manager;
		this.finishOnClose = finishOnClose;
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (finishOnClose && !activity.isTaskRoot())
		{
			activity.finish();
		}
		manager.dismissDialog();
		
	}
}
