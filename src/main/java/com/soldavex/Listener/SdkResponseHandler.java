/*
 * Holds the shared state and handlers behind the SDK's Volley callbacks. Listener objects made by
 * the get...Listener methods all point at this handler and write requestType and status into it
 * before calling its handle methods. handleCommonStatus deals with failure, captcha, forced logout
 * and session refresh statuses. The other handlers act on status 1 replies for their action,
 * updating saved sessions, screens and the game's IGListenerInterface. When a reply lacks the
 * payload a handler expects, applyLoginSession treats it as a new session and resends the last
 * request.
 */
package com.soldavex.Listener;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.soldavex.account.Preferences;
import com.soldavex.manager.ActionManager;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.AppListManager;
import com.soldavex.model.GameListAdapter;
import com.soldavex.model.IGSession;
import com.soldavex.model.PaymentConfig;
import com.soldavex.model.Transaction;
import com.soldavex.ui.Fragments.BankPaymentFragment;
import com.soldavex.ui.Fragments.CaptchaFragment;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.ui.Fragments.MoreGameFragment;
import com.soldavex.ui.Fragments.UserInfoFragment;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkResponseHandler {
	
	private static final String TAG = SdkResponseHandler.class.getSimpleName();
	/**
	 * Action number of the request being answered. MainResponseListener copies it from
	 * ActionManager, and onLoginSucceeded sets it to 9; it is -1 until one of them runs.
	 */
	int requestType = -1;
	/**
	 * Status of the latest reply. The handle methods act on 1, and handleCommonStatus routes 0, 2,
	 * 3 and 4.
	 */
	int status = -1;
	
	/**
	 * Returns null instead of throwing when the key is missing, so toasts built from it can
	 * receive null.
	 */
	final String getStringValue(JSONObject jsonObj, String key)
	{
		String value = null;
		try {
			value = jsonObj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns true when the reply was fully dealt with here. Status 0 is a failure: action 8
	 * reopens login, actions 11, 12 and 17 toast msg and return false, and other actions toast
	 * msg, with actions 2 to 4 also calling LoginFailListener. Status 3 opens the captcha dialog,
	 * 4 forces a logout, and 2 refreshes the session. Any other status, such as 1, returns false.
	 */
	final boolean handleCommonStatus(JSONObject jsonObj)
	{
		if (status == 0) {
			SdkUtils.dismissProgressDialog();
				
			//login failed
			if (requestType == 8) {
				try {
					SoldaVex.setIsLogin(false);
					// The username is taken from the params of the last request sent, and its
					// stored session is removed before login reopens with that name filled in.
					final String old_username = (String) GameSdkApi.getInstance().getLastRequest().getParams().get("username");
					SdkUtils.removeSessionByName(old_username);
					final Intent intent = new Intent(SoldaVex.getInstance().getActivity(), LoginActivity.class);
					Bundle b = new Bundle();
					b.putString("username", old_username);
					intent.putExtras(b);
					// SINGLE_TOP reuses a LoginActivity already at the top of the stack instead of
					// starting a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					SoldaVex.getInstance().getActivity().startActivity(intent);
					SoldaVex.getInstance().getListener().LoginFailListener();
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
				// Returns true even when reading the params threw, and the action 8 path never
				// toasts msg.
				return true;
				
			} else if (requestType == 12 || requestType == 11 || requestType == 17) {
				ActionManager.getInstance().setAction(-1);
				SdkUtils.showToast(SoldaVex.getInstance().getActivity(), getStringValue(jsonObj, "msg"));
				// the request's own handler still runs
				return false;
				
			} else if (requestType == 2 || requestType == 3 || requestType == 4) {
				SoldaVex.getInstance().getListener().LoginFailListener();
		      }
			SdkUtils.showToast(SoldaVex.getInstance().getActivity(), getStringValue(jsonObj, "msg"));
			return true;
		} else if (status == 3) {
			SdkUtils.dismissProgressDialog();
			new CaptchaFragment().show(SoldaVex.getInstance().getActivity().getFragmentManager(),
					"");
			return true;
		} else if (status == 4) {
			SdkUtils.dismissProgressDialog();
			SoldaVex.getInstance().getListener().LogOutSuccessListener();

			final Intent intent = new Intent(SoldaVex.getInstance().getActivity(), LoginActivity.class);
			SoldaVex.getInstance().getActivity().startActivity(intent);
			SoldaVex.setIsLogin(false);
			// The current activity is finished only when it is not the task root, so the task
			// keeps its root activity.
			if (!SoldaVex.getInstance().getActivity().isTaskRoot()) {
				SoldaVex.getInstance().getActivity().finish();
			}
			SdkUtils.showToast(SoldaVex.getInstance().getActivity(), getStringValue(jsonObj, "msg"));
			return true;
		} else if (status == 2) {
			// The refresh gets a new MainResponseListener and TimeoutErrorListener bound to this
			// handler, so its reply comes back through the same dispatch.
			GameSdkApi.getInstance().refreshSession(getSuccessListener(), getTimeoutErrorListener());
			return true;
		}
		return false;
	}
	
	/**
	 * On status 1, keys are read in order and the first failure ends reading silently, so later
	 * URLs keep their initial values. For example, with no forum_url, the gift URL is already
	 * passed to SdkUtils, and forum and support stay as initialised.
	 */
	final void handleSupportUrls(JSONObject jsonObj)
	{
		if (status == 1) {
			String forum = "";
			String url = "";
			String gift = "";
			try {
				gift = jsonObj.getString("giftcode_url");
				SdkUtils.setGiftcodeUrl(gift);
				forum = jsonObj.getString("forum_url");
				url = jsonObj.getString("support_url");
			} catch (Exception e) {
			}
			SoldaVex.getInstance().sdkButton.setSupportUrls(gift, forum, url);
		}
	}
	
	/**
	 * On status 1, passes msg_invite to FacebookManager when the key exists; without it no call is
	 * made.
	 */
	final void handleInviteMessage(JSONObject jsonObj)
	{
		if (status == 1) {
			if (jsonObj.has("msg_invite")) {
				try {
					com.soldavex.social.FacebookManager.getInstance()
							.setMessage(jsonObj.getString("msg_invite"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Saves the session built from the reply, then checks the last stored user's level. Level 1 is
	 * a finished login: it is reported to the game and SoldaVex, the login flag is set, and a
	 * welcome toast appears unless the action is 9. Any other level opens UserInfoActivity
	 * instead.
	 */
	final void handleLoginResponse(JSONObject jsonObj)
	{
		final IGSession loginSession = new IGSession(jsonObj);
		SdkUtils.saveSession(loginSession);
		if (Preferences.getInstance().getLastUser().getLevel() == 1) {
			// done login
			SoldaVex.getInstance().getListener().LoginSuccessListener(loginSession.toJson());
			SoldaVex.getInstance().reportLoginSuccess();
			SoldaVex.setIsLogin(true);
			
			String tmp = "";
			// Action 9 comes from onLoginSucceeded, which skips the welcome toast.
			if(requestType != 9){
				if (SdkUtils.isVietnamese()) {
					tmp = "Chào mừng @";
				} else {
					tmp = "Welcome @";
				}
				if(!TextUtils.isEmpty(loginSession.getUsername()))
				{
					// For example, "Welcome @" with username "player1" becomes "Welcome player1".
					// An empty username shows no toast at all.
					tmp = tmp.replace("@", loginSession.getUsername());
					SdkUtils.showToast(SoldaVex.getInstance().getActivity(), tmp);
				}	
			}
			
		} else {
			final Intent intent = new Intent(SoldaVex.getInstance().getActivity(), UserInfoActivity.class);
			SoldaVex.getInstance().getActivity().startActivity(intent);
		}
		if (!SoldaVex.getInstance().getActivity().isTaskRoot()) {
			SoldaVex.getInstance().getActivity().finish();
		}
	}
	
	/**
	 * Tells the game first, then restarts LoginActivity, clears the login flag and stored session,
	 * and toasts in the current language.
	 */
	final void handleLogout(JSONObject jsonObj)
	{
		SoldaVex.getInstance().getListener().LogOutSuccessListener();	
		SdkUtils.restartActivity(SoldaVex.getInstance().getActivity(), LoginActivity.class);
		SoldaVex.setIsLogin(false);
		SdkUtils.clearSession();
		
		// log out success 
		SdkUtils.showToast(
				SoldaVex.getInstance().getActivity(),
				(SdkUtils.isVietnamese()) ? "Đăng xuất thành công!"
						: "Logged out successfully!");
	}
	
	/**
	 * Same steps as handleLogout, except the game's LogOutSuccessListener is not called.
	 */
	final void handleSwitchUser(JSONObject jsonObj)
	{
		System.out.println("IGRequestListener.handleSwitchUser()");			
		SdkUtils.restartActivity(SoldaVex.getInstance().getActivity(), LoginActivity.class);
		SoldaVex.setIsLogin(false);
		SdkUtils.clearSession();
		
		// log out success 
		SdkUtils.showToast(
				SoldaVex.getInstance().getActivity(),
				(SdkUtils.isVietnamese()) ? "Đăng xuất thành công!"
						: "Logged out successfully!");
	}
	
	/**
	 * Status 1 with msg means the update succeeded. Stored user info is replaced from the last
	 * request's username, password, email and phone params. If the last user was level 0, this
	 * completes the login, which is reported and the level raised to 1. Without msg, the reply is
	 * applied as a session and the request is resent.
	 */
	final void handleUpdateProfile(JSONObject jsonObj)
	{
		if (status == 1) {

			if (jsonObj.has("msg")) {
				// update completed!
				String message = null;
				try {
					message = jsonObj.getString("msg");

					SdkUtils.updateUserInfo(
							(String) GameSdkApi.getInstance()
									.getLastRequest().getParams()
									.get("username"),
							(String) GameSdkApi.getInstance()
									.getLastRequest().getParams()
									.get("password"),
							(String) GameSdkApi.getInstance()
									.getLastRequest().getParams()
									.get("email"),
							(String) GameSdkApi.getInstance()
									.getLastRequest().getParams()
									.get("phone"));
					if (Preferences.getInstance().getLastUser()
							.getLevel() == 0) {
					// done login
					SoldaVex.getInstance()
					.getListener()
					.LoginSuccessListener(
									SdkUtils.getCurrentSession()
									.toJson());
					SoldaVex.getInstance().reportLoginSuccess();
					SdkUtils.updateLastUserLevel(1);
					SoldaVex.setIsLogin(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if the update threw. If reading msg itself failed, message stays null
				// and the default text is toasted.
				SoldaVex.getInstance().getActivity().finish();
				if (TextUtils.isEmpty(message)) {
					SdkUtils.showToast(SoldaVex.getInstance().getActivity(),
							(SdkUtils.isVietnamese()) ? "Cập nhật thông tin thành công!" : "Updated successfully!");
				} else {
					SdkUtils.showToast(SoldaVex.getInstance().getActivity(), message);
				}
			} else {
				applyLoginSession(jsonObj);
			}
		}
	}
	
	/**
	 * Status 1 with datas stores the whole reply as the payment config, loads it and restarts
	 * PaymentActivity. Without datas, the reply is applied as a session and resent.
	 */
	final void handlePaymentData(JSONObject jsonObj)
	{
		// get info payment
		if (status == 1) {
			if (jsonObj.has("datas")) {

				try {
					PaymentConfig.getInstance().setConfigString(
							jsonObj.toString());
					PaymentConfig.getInstance().load();

					SdkUtils.dismissProgressDialog();
					SdkUtils.restartActivity(
							SoldaVex.getInstance().getActivity(),
							PaymentActivity.class);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				applyLoginSession(jsonObj);
			}
	      }
	}
	
	/**
	 * Status 1 with msg shows the server's msg in the transaction info dialog; otherwise the reply
	 * is applied as a session and resent.
	 */
	final void handlePaymentCardRequest(JSONObject jsonObj)
	{
		if (status == 1) {

			if (jsonObj.has("msg")) {
				try {
					Log.i(TAG, "Send request payment card successful");
					SdkUtils.showTransactionInfo(SoldaVex.getInstance().getActivity(), null,
							getStringValue(jsonObj, "msg"), false, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				applyLoginSession(jsonObj);
			}
	      }
	}
	
	/**
	 * Status 1 needs both url and trans_ref for the bank page; if either is missing, the reply
	 * goes to applyLoginSession.
	 */
	final void handleTransactionUrl(JSONObject jsonObj)
	{
	     // get paod url from server
		if (status == 1) {
			if (jsonObj.has("url") && jsonObj.has("trans_ref")) {
				try {
					BankPaymentFragment.getInstance().loadBankPage(jsonObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				applyLoginSession(jsonObj);
			}
	      }
	}
	
	/**
	 * Status 1 with msg shows it in the transaction dialog and also toasts it below. Status 1
	 * without msg resends through applyLoginSession and returns before any toast.
	 */
	final void handleConfirmMessage(JSONObject jsonObj)
	{
		try {
			if (status == 1) {
		
				if (jsonObj.has("msg")) {
		
					SdkUtils.showTransactionInfo(SoldaVex.getInstance().getActivity(), null,
							getStringValue(jsonObj, "msg"), false, false);
				} else {
					applyLoginSession(jsonObj);
					return;
				}
			}
			// A refused confirm (status 0) had its message shown by handleCommonStatus.
			if (status != 0)
				SdkUtils.showToast(SoldaVex.getInstance().getActivity(), getStringValue(
						jsonObj, "msg"));
		    } catch (Exception e1) {
					Log.i(TAG, "XXXXX confirm msg failed"+e1.getMessage());
		  }
	}
	
	/**
	 * Reached for actions 16 and 18. On status 1 with msg, when PaymentActivity has a helper and a
	 * current purchase, it queries the inventory with consumeFinishedListener before showing the
	 * server's msg.
	 */
	final void handleGooglePayment(JSONObject jsonObj)
	{
		// FOR GOOGLE PAYMENT
		if (status == 1) {

				if (jsonObj.has("msg")) {
					try {
						Log.i(TAG, "Send request payment google successful");
					if (PaymentActivity.iabHelper != null
							&& PaymentActivity.getCurrentPurchase() != null) {
						PaymentActivity.iabHelper.queryInventory(
								PaymentActivity.getCurrentPurchase(),
								PaymentActivity.consumeFinishedListener);
					}
		
					SdkUtils.showTransactionInfo(SoldaVex.getInstance().getActivity(), null,
							getStringValue(jsonObj, "msg"), false, false);
		
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					applyLoginSession(jsonObj);
				}
		}
	}
	
	/**
	 * Status 1 with datas fills UserInfoFragment's transaction list through its static views,
	 * which are used directly. The list gets the Transaction adapter, or the empty text is shown
	 * when that adapter is null or empty.
	 */
	final void handlePaymentLog(JSONObject jsonObj)
	{
		// GET HISTORY ITEM
		if (status == 1) {
			if (jsonObj.has("datas")) {
				UserInfoFragment.instance.loadTransactions(jsonObj);
				UserInfoFragment.loadingBar.setVisibility(View.GONE);
				if (Transaction.getInstance().adapter != null
						&& !Transaction.getInstance().adapter.isEmpty()) {
					UserInfoFragment.emptyTransactionText
							.setVisibility(View.GONE);
					UserInfoFragment.transactionLogList
							.setAdapter(Transaction.getInstance().adapter);
				} else {
					UserInfoFragment.emptyTransactionText
							.setVisibility(View.VISIBLE);
				}
			} else {
				applyLoginSession(jsonObj);
			}
		}
	}
	
	/**
	 * Used by FriendListResponseListener for every status except 0. It parses the apps into
	 * AppListManager and puts a freshly built GameListAdapter on MoreGameFragment's list.
	 */
	final void handleAppList(JSONObject jsonObj)
	{
		AppListManager.getInstance().parseApps(jsonObj);
		SdkUtils.dismissProgressDialog();
		MoreGameFragment moreGame = MoreGameFragment.getInstance();
		ArrayList apps = AppListManager.getInstance().getApps();
		moreGame.gameAdapter = new GameListAdapter(moreGame.getActivity(), apps);
		moreGame.gameAdapter.notifyDataSetChanged();
		moreGame.gameListView.setAdapter(moreGame.gameAdapter);
	}
	
	/**
	 * Reached for actions 14 and 15. A new LoginFragment replaces the id_fragment_container
	 * content, and the back stack entry lets Back return to the previous fragment.
	 */
	final void showFragmentAndMessage(JSONObject jsonObj)
	{
		final LoginFragment loginFragment = new LoginFragment();
		final FragmentTransaction transaction = SoldaVex.getInstance().getActivity().getFragmentManager()
				.beginTransaction();
		transaction.replace(SdkUtils.getResourceId(SoldaVex.getInstance().getActivity(), "id_fragment_container"),
				loginFragment);
		transaction.addToBackStack(null);
		transaction.commit();

		SdkUtils.showToast(SoldaVex.getInstance().getActivity(),
				getStringValue(jsonObj, "msg"));
	}
	
	/**
	 * Treats the reply as a new session. It saves the session, sets that session's access token on
	 * the last request, re-signs the params after the token change, and re-queues the request,
	 * whose reply returns through that request's own listeners.
	 */
	private void applyLoginSession(JSONObject jsonObj)
	{
		SdkUtils.saveSession(new IGSession(jsonObj));
		GameSdkApi.getInstance().getLastRequest()
		.setAccessToken( SdkUtils.getCurrentSession()
				.getAccessToken());
		GameSdkApi.getInstance().getLastRequest().signParams();
		GameSdkApi.getInstance().getRequestQueue()
		.add(GameSdkApi.getInstance().getLastRequest());
	}

	/**
	 * Each call makes a new listener, but all of them share this handler's requestType and status.
	 */
	public Response.Listener getSuccessListener() {
		return new MainResponseListener(this);
	}
	
	// login success
	public void onLoginSucceeded(JSONObject jsonObj) {
        // Setting both the ActionManager action and requestType to 9 makes handleLoginResponse
        // skip the welcome toast.
        ActionManager.getInstance().setAction(9);
        requestType = 9;
        handleLoginResponse(jsonObj);
	}

	/**
	 * Listener for the app list api
	 */
	public Response.Listener getAppListListener() {
		return new FriendListResponseListener(this);
	}

	/**
	 * Listener for connection error
	 */
	public Response.ErrorListener getConnectionErrorListener() {
		return new ConnectionErrorListener(this);
	}

	/**
	 * Listener for errors that log the user out
	 */
	public Response.ErrorListener getTimeoutErrorListener() {
		// The returned listener clears the login flag on every error and shows an alert whose OK
		// button may log the user out.
		return new TimeoutErrorListener(this);
	}

}
