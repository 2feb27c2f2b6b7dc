/*
 * Volley error callback that hides the progress dialog and shows a connection failure message, in
 * Vietnamese or English as chosen by SdkUtils.isVietnamese. Unlike TimeoutErrorListener, it leaves
 * the login flag untouched.
 */
package com.soldavex.Listener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldavex.manager.SoldaVex;
import com.soldavex.util.SdkUtils;

class ConnectionErrorListener implements Response.ErrorListener {
	
	final SdkResponseHandler owner;
	
	ConnectionErrorListener(SdkResponseHandler owner)
	{
	    super();
	    this.owner = owner;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
	     SdkUtils.dismissProgressDialog();

	     SdkUtils.showDialog(
			    SoldaVex.getInstance().getActivity(),
			     null,
			     (SdkUtils.isVietnamese()) ? 
						"Không thể kết nối đến máy chủ. \nVui lòng thử lại sau." :
						"Cannot connect to the server. \nPlease try again later.",
						false, false);
	}
}
