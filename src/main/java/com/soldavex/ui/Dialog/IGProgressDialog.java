/*
 * A ProgressDialog subclass styled by resource name that also holds a second, separate instance in
 * progressDialog, which its show and dismiss methods create and close. showProgress uses a
 * localized wait message, while showProgressWithMessage always replaces the held dialog with a new
 * one. Both make the dialog non-cancelable, so it stays on screen until dismissProgress runs.
 */
package com.soldavex.ui.Dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.soldavex.util.SdkUtils;

public class IGProgressDialog extends ProgressDialog
{
	private IGProgressDialog progressDialog;

	public IGProgressDialog(Context context)
	{
		super(context, SdkUtils.getResourceId(context, "style_ProgressDialog"));
	}

	public void dismissProgress()
	{
		// Any exception from dismiss is swallowed. The finally block clears the field in every
		// case, including when the held dialog was no longer showing and dismiss was skipped.
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (IllegalArgumentException ex)
		{
		}
		catch (Exception ex)
		{
		}
		finally
		{
			progressDialog = null;
		}
	}

	public void showProgress(Context context)
	{
		// A second call while a dialog is held does nothing, even if that dialog was closed some
		// other way, until dismissProgress clears the field.
		if (progressDialog == null)
		{
			progressDialog = new IGProgressDialog(context);
			String message = SdkUtils.isVietnamese() ? "Vui lòng chờ..." : "Please wait...";
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public void showProgressWithMessage(Context context, String message)
	{
		// Unlike showProgress, this always builds a new dialog, dismissing the tracked one first
		// so it is not left on screen.
		dismissProgress();
		progressDialog = new IGProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
