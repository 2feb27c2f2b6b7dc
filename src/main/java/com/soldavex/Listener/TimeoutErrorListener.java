/*
 * Volley error callback, also passed to session refresh by SdkResponseHandler. On any error it
 * hides the progress dialog, clears the login flag and builds an alert from SDK resources looked
 * up by name. The message depends first on connectivity and then on whether the error has a
 * message. OK goes to AlertButtonClickListener with the same error, which decides whether to log
 * out.
 */
package com.soldavex.Listener;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldavex.manager.SoldaVex;
import com.soldavex.util.SdkUtils;

class TimeoutErrorListener implements Response.ErrorListener {
	
	final SdkResponseHandler owner;
	
	TimeoutErrorListener(SdkResponseHandler owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		SdkUtils.dismissProgressDialog();
		error.printStackTrace();
		// The flag is cleared before the dialog is built, so it stays cleared even if building
		// fails below.
		SoldaVex.setIsLogin(false);
		try{
			final Activity activity = SoldaVex.getInstance().getActivity();
			final Dialog dialog = new Dialog(activity, SdkUtils.getResourceId(SoldaVex.getInstance().getActivity(), "style_UserAlertDialog"));
			dialog.setContentView(SdkUtils.getResourceId(activity, "layout_ingame_alertdialog_layout"));
	
			TextView txtTitleAlertDialog = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_title_alertDialog"));
			txtTitleAlertDialog.setText((SdkUtils.isVietnamese()) ? "Thông Báo" : "Notification");
	
			TextView txtAlertDialog = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_alertDialog"));
			// Without a network, the Wifi/3G text is shown whatever the error. With a network, an
			// error that has a message gets the retry text, and one without gets the timeout text.
			if (!SdkUtils.isNetworkConnected()) {
				txtAlertDialog.setText((SdkUtils.isVietnamese()) ? "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G." :
								"Cannot connect to the server. Please check your Wifi/3G connection and try again.");
			}else {
				if (!TextUtils.isEmpty(error.getMessage())) {
					txtAlertDialog.setText((SdkUtils.isVietnamese()) ? 
							"Không thể kết nối đến máy chủ. \nVui lòng thử lại sau." :
							"Cannot connect to the server. \nPlease try again later.");
		
				} else {
					txtAlertDialog
							.setText((SdkUtils.isVietnamese()) ? "Quá thời gian kết nối. Vui lòng kiểm tra kết nối và thử lại."
									: "Request timeout. Please try again later.");
				}
			}
			Button btnAlertDialog1 = (Button) dialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog1"));
			btnAlertDialog1.setText((SdkUtils.isVietnamese()) ? "Chấp nhận" : "OK");
			btnAlertDialog1.setOnClickListener(new AlertButtonClickListener(this, dialog, error));
	
			Button btnAlertDialog2 = (Button) dialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog2"));
			btnAlertDialog2.setText((SdkUtils.isVietnamese()) ? "Hủy" : "NO");
			// The layout's second button is hidden, so the alert offers only OK.
			btnAlertDialog2.setVisibility(View.GONE);
			
			dialog.show();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
