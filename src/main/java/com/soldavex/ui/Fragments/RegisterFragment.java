/*
 * Registration screen. It collects username, password, email and phone, validates them in
 * register, and sends the create-account request through GameSdkApi with the shared referral code,
 * showing a progress dialog. Helper listener classes in this package receive a reference to the
 * fragment and read and write its package-private fields and methods directly. The screen either
 * runs as a dialog, in which case onCreateView removes the window title, or is embedded in a
 * container.
 */
package com.soldavex.ui.Fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGTextView;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public and static, set in onCreateView to the fragment whose view was created most recently.
     */
    public static RegisterFragment instance;

    private LinearLayout loginButton;
    private TextView captionLabel;
    private TextView loginLabel;
    private TextView versionLabel;
    private IGButton registerButton;
    private ImageView restrictedButton;
    EditText usernameField;
    EditText passwordField;
    EditText emailField;
    EditText phoneField;
    private SdkResponseHandler registerListener;
    private ImageView viewPasswordButton;
    private boolean passwordVisible;
    /**
     * These hold trimmed field values. register and per-field listeners such as
     * UsernameEditorListener write them, so each holds whatever text was read last.
     */
    String username;
    String password;
    String email;
    String phone;
    /**
     * Static, so every instance shares one referral code and sends it with each register request;
     * it stays empty unless other code assigns it.
     */
    public static String referralCode = "";
    String savedText;

    /**
     * Clicks on the login link go to an OpenFragmentClickListener bound to this fragment, not to
     * onClick.
     */
    private View.OnClickListener createLoginClickListener() {
        return new OpenFragmentClickListener(this);
    }

    /**
     * Package-private so the helper listeners can call it. It performs the same masked/plain
     * switch as the login screen, on passwordField.
     */
    final void togglePasswordVisibility() {
        this.passwordVisible = !this.passwordVisible;
        if (passwordVisible) {
            viewPasswordButton.setAlpha(1.0f);
            passwordField.setTransformationMethod(null);
        } else {
            viewPasswordButton.setAlpha(0.4f);
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
        }
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * Always shown as a dialog on the activity's fragment manager, whichever way this screen
     * itself is hosted.
     */
    private void openTerms() {
        TermsDialogFragment fragment = new TermsDialogFragment();
        FragmentManager fm = getActivity().getFragmentManager();
        fragment.show(fm, "");
    }

    /**
     * All four fields are trimmed first, so leading and trailing spaces never count toward length,
     * and all four are required. After that, the first failing check shows its toast and ends the
     * call, in this order: alphanumeric username, alphanumeric password, username length, password
     * length, phone format, email format. Length bounds are inclusive: "abcd" (4) is rejected,
     * while "abcde" (5) and a 16-character value pass.
     */
    public void register(boolean fromToolbar) {
        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        phone = phoneField.getText().toString().trim();
        email = emailField.getText().toString().trim();
        if (username.equals("") || password.equals("") || phone.equals("") || email.equals("")) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Must complete information." : "Phải điền đầy đủ các thông tin.");
        } else if (!SdkUtils.isAlphanumeric(username)) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for account name." : "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
        } else if (!SdkUtils.isAlphanumeric(password)) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for password." : "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");
        }else if(username.length() < 5 || username.length() > 16) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "The account name required length from 5 to 16 characters." : "Tên tài khoản cần phải có chiều dài từ 5 đến 16 ký tự.");

        } else if (password.length() < 5 || password.length() > 16) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "The password required length from 5 to 16 characters." : "Mật khẩu cần phải có chiều dài từ 5 đến 16 ký tự.");
        } else if (!phone.equals("") && !SdkUtils.isValidPhone(phone)) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Phone number is invalid." : "Số điện thoại không hợp lệ.");
        } else if (!email.equals("") && !SdkUtils.isValidEmail(email)) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Email is invalid." : "Email không hợp lệ.");
        } else {
            // Sends the values just stored in the fields instead of reading the views again, with
            // callbacks from registerListener, which initViews creates.
            GameSdkApi.getInstance().register(username, password, email, phone, RegisterFragment.referralCode, this.registerListener.getSuccessListener(), this.registerListener.getTimeoutErrorListener());
            SdkUtils.showProgressDialog(getActivity());
        }
    }

    @Override
    protected void createListeners() {
    }

    /**
     * Needs rootView from onCreateView. It also creates registerListener, so register cannot send
     * a request before this has run.
     */
    @Override
    protected void initViews() {
        registerButton = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnRegister"));
        registerButton.setText(!SdkUtils.isVietnamese() ? "Register" : "Đăng ký");
        registerButton.setOnClickListener(this);
        registerListener = new SdkResponseHandler();
        usernameField = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_txtname"));
        usernameField.setHint(!SdkUtils.isVietnamese() ? "Username" : "Tài khoản");
        passwordField = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_txtpassword"));
        passwordField.setHint(!SdkUtils.isVietnamese() ? "Password" : "Mật khẩu");
        emailField = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_txtEmail"));
        emailField.setHint(SdkUtils.isVietnamese() ? "Email" : "Email");
        phoneField = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_txtphone"));
        phoneField.setHint(!SdkUtils.isVietnamese() ? "Phonenumber" : "Điện thoại");
        restrictedButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnRestricted"));
        restrictedButton.setOnClickListener(this);
        viewPasswordButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnViewPass"));
        viewPasswordButton.setAlpha(0.4f);
        captionLabel = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_caption"));
        captionLabel.setText(!SdkUtils.isVietnamese() ? "Fill out your information" : "Điền thông tin của bạn");
        loginLabel = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_tvLogin"));
        loginLabel.setText(!SdkUtils.isVietnamese() ? "Login to your account" : "Đăng nhập vào tài khoản");
        // The version label is looked up by the same id name the login layout uses.
        versionLabel = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_sdkversion"));
        versionLabel.setText(!SdkUtils.isVietnamese() ? "Version 2.1" : "Phiên bản 2.1");
        IGTextView termLabel = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_term_title"));
        termLabel.setText(!SdkUtils.isVietnamese() ? "Terms of use" : "Điều khoản sử dụng");
        termLabel.setOnClickListener(this);
        loginButton = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnLogin"));

        loginButton.setOnClickListener(createLoginClickListener());

        // Each field gets its own editor-action listener and text watcher, all bound to this
        // fragment.
        usernameField.setOnEditorActionListener(new UsernameEditorListener(this));
        usernameField.addTextChangedListener(new RegisterUsernameWatcher(this));
        passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));
        passwordField.addTextChangedListener(new RegisterPasswordWatcher(this));
        phoneField.setOnEditorActionListener(new PhoneEditorActionListener(this));
        phoneField.addTextChangedListener(new RegisterPhoneWatcher(this));
        emailField.setOnEditorActionListener(new EmailEditorActionListener(this));
        emailField.addTextChangedListener(new RegisterEmailWatcher(this));
        // Clicks on the eye icon go to SubmitClickListener; onClick has no branch for this view.
        viewPasswordButton.setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * Handles only the register button, the terms label and the restricted icon; the login link
     * and the eye icon have their own listeners.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == SdkUtils.getResourceId(getActivity(), "id_register_btnRegister")) {
            register(false);
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_term_title")) {
            openTerms();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_register_btnRestricted")) {
            SdkUtils.openUrl("http://gameportal.example/");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // getDialog is non-null only when the screen is shown as a dialog. The no-title feature
        // must be requested before the window gets its content, which is why this runs before
        // inflating.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        instance = this;
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_register_layout"), null);

        return rootView;
    }
}
