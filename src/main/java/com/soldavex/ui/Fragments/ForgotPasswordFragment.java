/*
 * Builds a password-recovery screen with two tabs: a mail form that sends the username and email
 * to the SDK's forgotPassword request, and an SMS form that opens a messaging app with a prefilled
 * message. initViews looks up every view by resource name through SdkUtils and then sizes the form
 * container and tabs in setupLayout, which runs again on each configuration change. onClick
 * dispatches on the clicked view's id. Tab clicks toggle which form is visible and swap the
 * description text, the submit button goes through validateInput before any request, and the SMS
 * button needs a non-empty username.
 */
package com.soldavex.ui.Fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;
import com.soldavex.widget.IGTextView;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

	private IGButton sendSmsButton;
	private IGButton submitButton;
	private IGTextView descriptionView;
	private LinearLayout mailTab, smsTab;
	private LinearLayout mailForm, smsForm;
	private IGEditText usernameField;
	private IGEditText emailPhoneField;
	/**
	 * Created in initViews; its success and timeout listeners are handed to forgotPassword in
	 * submitEmail.
	 */
	private SdkResponseHandler userInfo;
	private LinearLayout formContainer;

	/**
	 * Sizes the form to the screen width less 40 dp, and in landscape also less twice a side
	 * margin of 100 dp on phones or 400 dp on tablets; each tab takes half. For example, on a
	 * phone in landscape with a screen 900 dp wide, width is 900 − 40 − 200 = 660 dp, so each tab
	 * gets 330 dp. It reads formContainer and mailTab, so initViews calls it only after those
	 * lookups.
	 */
	private void setupLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		int width = SdkUtils.getDisplay(getActivity()).getWidth()
				- (SdkUtils.dpToPx(getActivity(), 40));
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int marginSize = 100;
			if (SdkUtils.isTablet(getActivity())) {
				marginSize = 400;
			}
			width = width - (SdkUtils.dpToPx(getActivity(), marginSize * 2));
		}
		
		params.width = width;
		
		// Keeps the container's current height; only the width comes from the calculation above.
		params.height = formContainer.getLayoutParams().height;
		if (formContainer != null) {
			formContainer.setLayoutParams(params);
		}
		
		if (mailTab != null) {
			LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
					width / 2, mailTab.getLayoutParams().height);
			mailTab.setLayoutParams(tabParams);
		}

		if (smsTab != null) {
			LinearLayout.LayoutParams tabSMSParams = new LinearLayout.LayoutParams(
					width / 2, mailTab.getLayoutParams().height);
			smsTab.setLayoutParams(tabSMSParams);
		}
	}
	
	@Override
	protected void loadData() {
	
	}

	@Override
	protected void initViews() {
		userInfo = new SdkResponseHandler();
		
		mailTab = (LinearLayout) rootView
				.findViewById(SdkUtils.getResourceId(getActivity(),
						"id_btn_tab_Mail"));
		// The mail tab starts selected, which matches the mail description set further down.
		mailTab.setSelected(true);
		smsTab = (LinearLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_btn_tab_SMS"));
		mailForm = (LinearLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forgotlayoutMail"));
		smsForm = (LinearLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forgotlayoutSMS"));
		formContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_forgotlayoutContainer"));
		setupLayout();
		
		mailTab.setOnClickListener(this);
		smsTab.setOnClickListener(this);

		descriptionView = (IGTextView) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_decriptionSMS"));
		// English text is used unless isVietnamese() is true. Every label
		// and toast in this class follows the same rule.
		descriptionView
				.setText(Html
						.fromHtml(!SdkUtils.isVietnamese() ? "* Enter your email address to reset your password. <br>You may need to check your spam folder.</br>"
								: "* Nhập email của bạn để cấp lại mật khẩu. <br>Bạn có thể phải check trong thư mục spam.</br>"));

		submitButton = (IGButton) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forget_btnSubmit"));
		submitButton.setText(!SdkUtils.isVietnamese() ? "Submit" : "Gửi");
		submitButton.setOnClickListener(this);

		sendSmsButton = (IGButton) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forget_btnSendSMS"));
		sendSmsButton
				.setText(!SdkUtils.isVietnamese() ? "Send SMS" : "Gửi SMS");
		sendSmsButton.setOnClickListener(this);

		usernameField = (IGEditText) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forget_txtUsername"));
		usernameField.setHint(!SdkUtils.isVietnamese() ? "Username"
				: "Tài khoản");
		emailPhoneField = (IGEditText) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forget_txtEmailPhone"));
		
		emailPhoneField
				.setHint(!SdkUtils.isVietnamese() ? "Please enter your Email"
						: "Vui lòng nhập Email của bạn");
	}

	/**
	 * Returns false and shows a toast when either field is empty, or when an email containing "@"
	 * fails SdkUtils.isValidEmail. A non-empty value without "@" gets no further check: "a@b" goes
	 * to isValidEmail, while "0912" is accepted as it is.
	 */
	private boolean validateInput(String username, String email) {
		boolean valid = true;
		if (username.equals("") || email.equals("")) {
			SdkUtils.showToast(getActivity(),
					!SdkUtils.isVietnamese() ? "Must complete information."
							: "Phải điền đầy đủ các thông tin.");
			valid = false;
		} else if (email.contains("@")) {
			if (!SdkUtils.isValidEmail(email)) {
				SdkUtils.showToast(getActivity(),
						!SdkUtils.isVietnamese() ? "Email is invalid."
								: "Email không hợp lệ.");
				valid = false;
			}
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		final int clickId = v.getId();
		if (clickId == SdkUtils.getResourceId(getActivity(), "id_btn_tab_Mail")) {
			// Showing one form hides the other, and the selected states of the two tabs are
			// flipped to match.
			mailForm.setVisibility(View.VISIBLE);
			smsForm.setVisibility(View.GONE);

			mailTab.setSelected(true);
			smsTab.setSelected(false);

			descriptionView.setText(Html
					.fromHtml(!SdkUtils.isVietnamese() ? "* Enter your email address to reset your password. <br>You may need to check your spam folder.</br>"
							: "* Nhập email của bạn để cấp lại mật khẩu. <br>Bạn có thể phải check trong thư mục spam.</br>"));
		} else if (clickId == SdkUtils.getResourceId(getActivity(),
				"id_btn_tab_SMS")) {
			mailForm.setVisibility(View.GONE);
			smsForm.setVisibility(View.VISIBLE);

			smsTab.setSelected(true);
			mailTab.setSelected(false);

			descriptionView
					.setText(Html
							.fromHtml(!SdkUtils.isVietnamese() ? "* Compose a message with syntax: <br><b>Ingame MK</b> <b>USERNAME</b> send to <b>8098</b></br><br>* Support only to mobile network operators : </br><br><b>Viettel, Vinaphone, Mobiphone, VietnamMobi.</b></br><br>* Cost 500 VND/sms</br>"
									: "* Soạn Tin nhắn với cú pháp: "
											+ "<br>"
											+ "<b>Ingame MK</b>"
											+ " <b>Tên_Tài_Khoản</b>"
											+ " gửi đến <b>8098</b></br>"
											+ "<br>* Chỉ hỗ trợ cho những nhà mạng:</br>"
											+ "<br><b>Viettel, Vinaphone, Mobiphone, VietnamMobi.</b></br>"
											+ "<br>* Phí 500 VND/sms</br>"));
		} else if (clickId == SdkUtils.getResourceId(getActivity(),
				"id_forget_btnSubmit")) {

			submitEmail();

		} else if (clickId == SdkUtils.getResourceId(getActivity(),
				"id_forget_btnSendSMS")) {
			// The SMS body is "INGAME MK " followed by the raw username, so a username "bob" gives
			// "INGAME MK bob". An empty field stops here with a toast.
			String username = usernameField.getText().toString();
			if (!TextUtils.isEmpty(username)) {
				openSmsApp("8098", "INGAME MK " + username);
			} else {
				SdkUtils.showToast(getActivity(),
						!SdkUtils.isVietnamese() ? "Must complete information."
								: "Phải điền đầy đủ các thông tin.");
			}
		}
	}

	/**
	 * Opens a messaging app through an ACTION_VIEW intent with the mms-sms type, passing the
	 * recipient in the "address" extra and the text in "sms_body". startActivity throws
	 * ActivityNotFoundException if no installed app handles the intent.
	 */
	private void openSmsApp(String phone, String message) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("address", phone);
		sendIntent.putExtra("sms_body", message);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestFeature has to run before the window gets content, so the title is removed ahead
		// of inflation, and only when the fragment is shown as a dialog.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		rootView = inflater.inflate(
				SdkUtils.getResourceId(getActivity(),
						"layout_ingame_forgot_pass_layout"), null);
		return rootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Widths are recomputed because a change of orientation adds or removes the landscape
		// margin.
		setupLayout();
	}
	
	/**
	 * Reads both fields and, only when validateInput passes, issues the forgotPassword request and
	 * shows a progress dialog. On failure, the toast from validateInput is the only feedback.
	 */
	private void submitEmail() {
		String username = usernameField.getText().toString();
		String email = emailPhoneField.getText().toString();
		if (validateInput(username, email)) {
			GameSdkApi.getInstance().forgotPassword(username, email,
					userInfo.getSuccessListener(),
					userInfo.getTimeoutErrorListener());
			SdkUtils.showProgressDialog(getActivity());
		}
	}
}
