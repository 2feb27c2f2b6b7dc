/*
 * Handles the app list reply. It stores the reply's status on the shared SdkResponseHandler.
 * Status 0 hides the progress dialog and toasts the server's msg, and any other status passes the
 * JSON to handleAppList.
 */
package com.soldavex.Listener;

import com.android.volley.Response;
import com.soldavex.manager.SoldaVex;
import com.soldavex.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

class FriendListResponseListener implements Response.Listener {
	
	final SdkResponseHandler owner;
	
	FriendListResponseListener(SdkResponseHandler owner)
	{
	    super();
	    this.owner = owner;
	}

	@Override
	public void onResponse(Object response) {
		try {
			owner.status = ((JSONObject) response).getInt("status");
			if (owner.status == 0) {
				SdkUtils.dismissProgressDialog();
				SdkUtils.showToast(SoldaVex.getInstance().getActivity(),
						owner.getStringValue(((JSONObject) response), "msg"));
			} else {
				owner.handleAppList(((JSONObject) response));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
