/*
 * Main success callback for SDK requests. It drops replies that fail SdkUtils.verifySign and
 * copies the current ActionManager action and the reply status into the shared SdkResponseHandler.
 * Statuses shared by all requests are left to handleCommonStatus; otherwise it dispatches on the
 * action number to the matching handle method. The progress dialog is dismissed after dispatch.
 */
package com.soldavex.Listener;

import com.android.volley.Response;
import com.soldavex.manager.ActionManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Fragments.CaptchaFragment;
import com.soldavex.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MainResponseListener implements Response.Listener {
	
	final SdkResponseHandler owner;
	
	MainResponseListener(SdkResponseHandler owner)
	{
	    super();
	    this.owner = owner;
	}


	@Override
	public void onResponse(Object response) {
		final JSONObject jsonObj = (JSONObject) response;
		if (!SdkUtils.verifySign(jsonObj)) {
			SdkUtils.dismissProgressDialog();
			SdkUtils.showToast(SoldaVex.getInstance().getActivity(), "Sign is not valid");
			return;
		}
		// The captcha image is reloaded whenever the key is present, whatever its value, before
		// the status is read.
		if(jsonObj.has("isSkipCaptcha")){
			CaptchaFragment.getInstance().captchaImage.setImageBitmap(SdkUtils.getBitmap());
		}

		// requestType must be set before handleCommonStatus, which branches on it. For example,
		// status 0 with action 8 returns the user to the login screen.
		owner.requestType = ActionManager.getInstance().getAction();
		
		try {
			owner.status = jsonObj.getInt("status");
			// True means the status was fully handled and the switch is skipped. For status 0 with
			// actions 11, 12 or 17, it returns false and the switch still runs.
			if (owner.handleCommonStatus(jsonObj)) {
				return;
			}
			
			switch (owner.requestType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
				owner.handleLoginResponse(jsonObj);
				break;

			case 6:
				owner.handleLogout(jsonObj);
				break;

			case 19:
				owner.handleSwitchUser(jsonObj);
				break;

			case 5:
				owner.handleUpdateProfile(jsonObj);
				break;

			case 10:
				owner.handlePaymentData(jsonObj);
				break;

			case 11:
				owner.handlePaymentCardRequest(jsonObj);
				break;

			case 12:
				owner.handleTransactionUrl(jsonObj);
				// Action 12 returns here, so the progress dialog below is not dismissed for it.
				return;
				
			case 13:
				owner.handlePaymentLog(jsonObj);
				break;

			case 14:
			case 15:
				owner.showFragmentAndMessage(jsonObj);
				break;
				
			case 16:
			case 18:
				owner.handleGooglePayment(jsonObj);
				break;
				
			case 17:
				owner.handleConfirmMessage(jsonObj);
				break;
                
			case 21:
                owner.handleInviteMessage(jsonObj);
                break;
            case 22:
                owner.handleSupportUrls(jsonObj);
                break;
            default:
                break;
			}

			SdkUtils.dismissProgressDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
