/*
 * OK button of plain alert dialogs. It dismisses the manager's current dialog, then finishes the
 * host activity unless that activity is the root of its task, so this click does not close the
 * task's base activity.
 */
package com.soldavex.ui.Dialog;

import android.app.Activity;
import android.view.View;

class DismissOnClickListener implements View.OnClickListener
{
	final AlertDialogManager manager;
	final Activity activity;

	DismissOnClickListener(AlertDialogManager manager, Activity activity)
	{
		super();
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		manager.dismissDialog();
		if (!activity.isTaskRoot())
		{
			activity.finish();
		}
    }
}
