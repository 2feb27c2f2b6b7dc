/*
 * Builds and shows the SDK's in-game alert and payment dialogs from one shared layout, and keeps
 * the current one in a single field so later calls can dismiss or replace it. Each builder looks
 * up the style, layout, view and button ids by name through SdkUtils.getResourceId. It then fills
 * in the title, message and button labels, and attaches a listener class from this package that
 * calls back into dismissDialog. The alert builders hide the second button. The payment builder
 * shows it, wires submit and cancel click handlers, and adds a cancel listener for when the dialog
 * is cancelled rather than dismissed.
 */
package com.soldavex.ui.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

/**
 * Holds at most one dialog in dialog. showTransactionInfo and showAlertDialog do nothing while the
 * held one is showing, and showPaymentDialog replaces it. All text is Vietnamese when
 * SdkUtils.isVietnamese() is true and English otherwise.
 */
@SuppressLint("NewApi")
public class AlertDialogManager
{
	/**
	 * Set by every show method and cleared only by dismissDialog. Listeners close the dialog
	 * through dismissDialog, so a click closes whichever dialog is current at that moment, not
	 * necessarily the one the listener was attached to.
	 */
	private Dialog dialog;

	/**
	 * Returns a dialog that is not yet shown; the caller stores and shows it. A null or empty
	 * header falls back to a localized neutral title. OK dismisses through the manager and
	 * finishes the activity unless it is the task root, and the second button is hidden.
	 */
	@SuppressWarnings("deprecation")
	private Dialog buildAlertDialog(Activity activity, String header, String message, boolean cancelable)
	{
		Dialog alertDialog = new Dialog(activity, SdkUtils.getResourceId(activity, "style_UserAlertDialog"));
		alertDialog.setContentView(SdkUtils.getResourceId(activity, "layout_ingame_alertdialog_layout"));
		// With cancelable false, back and outside touches do nothing, so the OK button is the only
		// way to close this dialog.
		alertDialog.setCancelable(cancelable);
		TextView txtHeader = (TextView) alertDialog.findViewById(SdkUtils.getResourceId(activity,
				"id_txt_title_alertDialog"));
		if (!TextUtils.isEmpty(header))
		{
			txtHeader.setText(header);
		}
		else
		{
			String neutralTitle = SdkUtils.isVietnamese() ? "Thông Báo" : "Notification";
			txtHeader.setText(neutralTitle);
		}

		TextView txtMessage = (TextView) alertDialog.findViewById(SdkUtils.getResourceId(activity,
				"id_txt_alertDialog"));
		txtMessage.setText(message);
		Button btn_ok = (Button) alertDialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog1"));
		String neutralOK = SdkUtils.isVietnamese() ? "Chấp nhận" : "OK";
		btn_ok.setText(neutralOK);
		btn_ok.setOnClickListener(new DismissOnClickListener(this, activity));
		Button btn_cancel = (Button) alertDialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog2"));
		String neutralCancel = SdkUtils.isVietnamese() ? "Hủy" : "NO";
		btn_cancel.setText(neutralCancel);
		// GONE also removes the button from layout, unlike INVISIBLE.
		btn_cancel.setVisibility(View.GONE);

		return alertDialog;
	}

	/**
	 * Same layout as buildAlertDialog, but OK finishes the activity only when isFinish is true.
	 */
	@SuppressWarnings("deprecation")
	private Dialog buildAlertDialogWithCallback(final Activity activity, String header, String message, boolean cancelable,
			final boolean isFinish)
	{
		Dialog alertDialog = new Dialog(activity, SdkUtils.getResourceId(activity, "style_UserAlertDialog"));
		alertDialog.setContentView(SdkUtils.getResourceId(activity, "layout_ingame_alertdialog_layout"));
		alertDialog.setCancelable(cancelable);
		TextView txtHeader = (TextView) alertDialog.findViewById(SdkUtils.getResourceId(activity,
				"id_txt_title_alertDialog"));
		if (!TextUtils.isEmpty(header))
		{
			txtHeader.setText(header);
		}
		else
		{
			String neutralTitle = SdkUtils.isVietnamese() ? "Thông Báo" : "Notification";
			txtHeader.setText(neutralTitle);
		}

		TextView txtMessage = (TextView) alertDialog.findViewById(SdkUtils.getResourceId(activity,
				"id_txt_alertDialog"));
		txtMessage.setText(message);
		Button btn_ok = (Button) alertDialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog1"));
		String neutralOK = SdkUtils.isVietnamese() ? "Chấp nhận" : "OK";
		btn_ok.setText(neutralOK);
		// isFinish is passed through unchanged; with false the click only dismisses and the
		// activity stays open.
		btn_ok.setOnClickListener(new FinishOnClickListener(this, isFinish, activity));

		Button btn_cancel = (Button) alertDialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog2"));
		String neutralCancel = SdkUtils.isVietnamese() ? "Hủy" : "NO";
		btn_cancel.setText(neutralCancel);
		btn_cancel.setVisibility(View.GONE);

		return alertDialog;
	}

	/**
	 * Calling it twice does nothing the second time, because the field is already null. Clearing
	 * the field lets the next showTransactionInfo or showAlertDialog build a fresh dialog.
	 */
	public void dismissDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	public void showTransactionInfo(Activity activity, String message, boolean cancelable)
	{
		// A new dialog is built only when none is held, or when the held one was closed without
		// dismissDialog, for example by being cancelled. While any dialog of any kind is showing,
		// the call does nothing and the message is not displayed.
		if (dialog == null || !dialog.isShowing())
		{
			String title = SdkUtils.isVietnamese() ? "Thông tin giao dịch " : "Transaction information";
			dialog = buildAlertDialog(activity, title, message, cancelable);
			dialog.show();
		}
	}

	public void showAlertDialog(Activity activity, String message, boolean cancelable, final boolean isFinish)
	{
		if (dialog == null || !dialog.isShowing())
		{
			// An empty title makes the builder use the localized neutral heading.
			String title = "";
			dialog = buildAlertDialogWithCallback(activity, title, message, cancelable, isFinish);
			dialog.show();
		}
	}
	
	public void showPaymentDialog(Activity activity, String transRef, boolean cancelable) 
	{
		// Unlike the other show methods, this one dismisses and replaces any held dialog, whether
		// or not it is showing, so the payment prompt is always displayed.
		if (dialog != null) 
		{
			dismissDialog();
		}
		
		dialog = buildPaymentDialog(activity, transRef, cancelable);
		dialog.show();
	}

	/**
	 * Unlike the other builders, this one is public. The title is always the neutral heading and
	 * the message is fixed; reference is used only by SubmitOnClickListener. Both buttons are
	 * visible: OK submits and the second button cancels the transaction.
	 */
	@SuppressWarnings("deprecation")
	public Dialog buildPaymentDialog(final Activity activity, final String reference, boolean cancelable)
	{
		String message = SdkUtils.isVietnamese() ? "Nhấn chấp nhận sau khi đã hoàn tất thanh toán trên website" : "Click submit after finished payment on website";
		Dialog alertDialog = new Dialog(activity, SdkUtils.getResourceId(activity, "style_UserAlertDialog"));
		alertDialog.setContentView(SdkUtils.getResourceId(activity, "layout_ingame_alertdialog_layout"));
		alertDialog.setCancelable(cancelable);
		// Runs only on a cancel, such as back while cancelable is true, not on the button clicks.
		// It sets paymentStarted to true, whereas the cancel button clears it.
		alertDialog.setOnCancelListener(new CancelListener(this));
		TextView txtHeader = (TextView) alertDialog.findViewById(SdkUtils.getResourceId(activity,
				"id_txt_title_alertDialog"));

		String neutralTitle = SdkUtils.isVietnamese() ? "Thông Báo" : "Notification";
		txtHeader.setText(neutralTitle);

		TextView txtMessage = (TextView) alertDialog.findViewById(SdkUtils.getResourceId(activity,
				"id_txt_alertDialog"));
		txtMessage.setText(message);
		Button btn_ok = (Button) alertDialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog1"));
		String textOK = SdkUtils.isVietnamese() ? "Chấp nhận" : "OK";
		btn_ok.setText(textOK);
		btn_ok.setOnClickListener(new SubmitOnClickListener(this, reference, activity));
		Button btn_cancel = (Button) alertDialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog2"));
		String textCancel = SdkUtils.isVietnamese() ? "Hủy giao dịch" : "Cancel";
		btn_cancel.setText(textCancel);
		btn_cancel.setVisibility(View.VISIBLE);
		btn_cancel.setOnClickListener(new CancelOnClickListener(this, activity));
		return alertDialog;
	}
}
