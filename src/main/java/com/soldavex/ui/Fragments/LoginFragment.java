/*
 * Login screen for the account UI. initViews builds the views with English or Vietnamese text, and
 * every click goes through onClick to one action. The password, quick and Facebook logins each
 * check the network first; offline they show a toast and stop, and online they start a request
 * whose result goes to an SdkResponseHandler while a progress dialog is shown. The register and
 * forgot-password screens open as dialogs when the activity is its task's root, and otherwise
 * replace this fragment in the container with a back-stack entry. A static instance, set in
 * onCreateView, lets callers ask through isActive whether the screen is up.
 */
package com.soldavex.ui.Fragments;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.SoldaVex;
import com.soldavex.social.FacebookManager;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;
import com.soldavex.widget.IGTextView;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the fragment whose view was created most recently; it is static so isActive needs no
     * reference, and isActive uses isAdded and isRemoving to reject one that is no longer showing.
     */
    private static LoginFragment instance;

    private IGButton btnLogin;

    private ImageView btnFBLogin;
    private ImageView btnQuickLogin;
    private IGTextView caption;
    private IGTextView tvForgotPass;
    private IGTextView tvQuickLogin;
    private IGEditText textName;
    private IGEditText textPass;
    private IGTextView tvSdkVersion;
    ImageView clearUsernameButton;
    private LinearLayout btnRegister;
    private IGTextView tvRegister;
    private ImageView restrictedButton;
    private ImageView viewPasswordButton;
    /**
     * Created in initViews; its success and timeout listeners receive the result of the password
     * login request sent by login.
     */
    private SdkResponseHandler loginListener;
    /**
     * Created in createListeners, not initViews; quickLogin uses it only for the default-data
     * request it sends when no saved session exists.
     */
    private SdkResponseHandler quickLoginListener;
    /**
     * False while the password is masked; togglePasswordVisibility flips it, and the eye icon's
     * alpha mirrors it.
     */
    private boolean passwordVisible;

    private SoldaVex sdk = SoldaVex.getInstance();

    public LoginFragment() {
        super();
        // By default the fragment lays its view out inside a container instead of opening its own
        // dialog window.
        setShowsDialog(false);
    }

    /**
     * False until some instance has created its view, and afterwards true only while that instance
     * is attached and not being removed.
     */
    public static boolean isActive() {
        return (instance != null && instance.isAdded() && !instance.isRemoving());
    }

    /**
     * Switches the password between masked and plain text. An alpha of 1.0 on the eye icon means
     * visible and 0.4 means hidden; because the field starts masked, the first click reveals the
     * text.
     */
    private void togglePasswordVisibility() {
        this.passwordVisible = !this.passwordVisible;
        if (passwordVisible) {
            viewPasswordButton.setAlpha(1.0f);
            textPass.setTransformationMethod(null);
        } else {
            viewPasswordButton.setAlpha(0.4f);
            textPass.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the password.
        textPass.setSelection(textPass.getText().length());
    }

    /**
     * On the task-root activity the screen appears as a dialog on the activity's fragment manager;
     * otherwise it replaces this fragment in the container.
     */
    private void openForgotPassword() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        if (getActivity().isTaskRoot()) {
            fragment.show(getActivity().getFragmentManager(), "");
        } else {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fragment);

            // The back-stack entry lets Back undo the replacement and show the login screen again.
            transaction.addToBackStack(null);

            transaction.commit();
        }
    }

    @Override
    protected void createListeners() {
        quickLoginListener = new SdkResponseHandler();
    }

    /**
     * Everything here is looked up in rootView, so onCreateView must have inflated the layout
     * first. Each view is found by resource name through SdkUtils.getResourceId.
     */
    @Override
    protected void initViews() {
        loginListener = new SdkResponseHandler();
        caption = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));

        // Throughout these screens, English text is used when SdkUtils.isVietnamese() returns
        // false and Vietnamese when it returns true.
        caption.setText(!SdkUtils.isVietnamese() ? "Login to your account" : "Đăng nhập vào tài khoản");

        btnLogin = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnLogin"));
        btnLogin.setText(!SdkUtils.isVietnamese() ? "Login" : "Đăng nhập");
        btnLogin.setOnClickListener(this);

        btnFBLogin = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnFacebookLogin"));
        btnFBLogin.setOnClickListener(this);

        btnQuickLogin = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnQuickLogin"));
        btnQuickLogin.setOnClickListener(this);

        tvQuickLogin = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_tvQuickLogin"));
        tvQuickLogin.setText(!SdkUtils.isVietnamese() ? "Quick login" : "Đăng nhập nhanh");

        btnRegister = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnRegister"));
        btnRegister.setOnClickListener(this);

        tvRegister = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_lblRegister"));
        tvRegister.setText(!SdkUtils.isVietnamese() ? "Register new account" : "Tạo tài khoản mới");

        textName = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_username"));
        textName.setHint(!SdkUtils.isVietnamese() ? "Username" : "Tài khoản");
        // Each change to the username text is reported to a LoginUsernameWatcher bound to this
        // fragment.
        textName.addTextChangedListener(createUsernameWatcher());

        clearUsernameButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnClearUsername"));
        clearUsernameButton.setOnClickListener(this);
        // The clear button starts dimmed at 0.4, and onClick puts it back to 0.4 after clearing
        // the field.
        clearUsernameButton.setAlpha(0.4f);

        textPass = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_txtpassword"));
        textPass.setHint(!SdkUtils.isVietnamese() ? "Password" : "Mật khẩu");

        viewPasswordButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnViewPass"));
        viewPasswordButton.setOnClickListener(this);
        // Starts dimmed to match passwordVisible being false while the field is masked.
        viewPasswordButton.setAlpha(0.4f);

        restrictedButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnRestricted"));
        restrictedButton.setOnClickListener(this);

        tvForgotPass = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_forgot_pass"));

        SpannableString content = new SpannableString(!SdkUtils.isVietnamese() ? "Forgot password" : "Quên mật khẩu");
        // The italic span runs from index 0 to the string's length, so every character of the
        // label is italic in either language.
        content.setSpan(new StyleSpan(Typeface.ITALIC), 0, content.length(), 0);

        tvForgotPass.setText(content);
        tvForgotPass.setOnClickListener(this);

        tvSdkVersion = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_sdkversion"));
        tvSdkVersion.setText(!SdkUtils.isVietnamese() ? "Version 2.1" : "Phiên bản 2.1");
    }

    /**
     * Offline, only a toast is shown. Online, the session check goes to the FacebookManager
     * singleton; unlike the other two login paths, no progress dialog is shown here.
     */
    public void facebookLogin() {
        if (!SdkUtils.isNetworkConnected()) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Cannot connect to the server. Please check your Wifi/3G connection and try again." : "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G.");
        } else {
            FacebookManager.getInstance().checkSession();
        }
    }

    /**
     * There are three outcomes. Offline gives a toast. With an empty session list, a default-data
     * request is sent with an empty string as its first argument and a progress dialog is shown.
     * With saved sessions, the account list dialog opens.
     */
    public void quickLogin() {
        if (!SdkUtils.isNetworkConnected()) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Cannot connect to the server. Please check your Wifi/3G connection and try again." : "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G.");
        } else if (SdkUtils.getSessionList().isEmpty()) {
            SoldaVex.getInstance().requestDefaultData("", quickLoginListener.getSuccessListener(), quickLoginListener.getTimeoutErrorListener());
            SdkUtils.showProgressDialog(getActivity());
        } else {
            FragmentManager manager = getActivity().getFragmentManager();

            // Only one account list dialog at a time
            if (manager.findFragmentByTag(AccountListFragment.TAG) == null) {
                AccountListFragment fragment = new AccountListFragment();
                fragment.setShowsDialog(true);
                // The dialog uses a style found by resource name and is shown under
                // AccountListFragment.TAG, so the tag lookup above finds it on the next tap.
                fragment.setStyle(DialogFragment.STYLE_NORMAL, SdkUtils.getResourceId(getActivity(), "style_UserAlertDialog"));
                fragment.show(manager, AccountListFragment.TAG);
            }
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its toast and ends the
     * call: network, blank fields, alphanumeric username, alphanumeric password. The text is not
     * trimmed, so a username of three spaces passes the blank check and reaches the alphanumeric
     * check.
     */
    public void login() {
        if (!SdkUtils.isNetworkConnected()) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Cannot connect to the server. Please check your Wifi/3G connection and try again." : "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G.");
        } else {
            String username = this.textName.getText().toString();
            String password = this.textPass.getText().toString();
            if (username.equals("") || password.equals("")) {
                SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "The account and password can not blank." : "Tài khoản và mật khẩu không được phép để trống.");
            } else if (!SdkUtils.isAlphanumeric(username)) {
                SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for account name." : "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
            } else if (!SdkUtils.isAlphanumeric(password)) {
                SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for password." : "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");
            } else {
                // The request goes out only after every check passes. It re-reads both field
                // texts, and the progress dialog is shown right after it is sent.
                sdk.requestDataPair(textName.getText().toString(), textPass.getText().toString(), loginListener.getSuccessListener(), loginListener.getTimeoutErrorListener());
                SdkUtils.showProgressDialog(getActivity());
            }
        }
    }

    /**
     * Makes the same dialog-or-replace choice as openForgotPassword, but the replace path also
     * plays an enter animation found by resource name.
     */
    public void openRegister() {
        RegisterFragment fragment = new RegisterFragment();
        if (getActivity().isTaskRoot()) {
            fragment.show(getActivity().getFragmentManager(), "");
        } else {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // The second argument, 0, means the fragment being replaced gets no exit animation.
            transaction.setCustomAnimations(SdkUtils.getResourceId(getActivity(), "animator_ingame_ani_up"), 0);

            transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fragment);
            transaction.addToBackStack(null);

            transaction.commit();
        }
    }

    public TextWatcher createUsernameWatcher() {
        return  new LoginUsernameWatcher(this);
    }

    /**
     * Resource ids are looked up by name on every click and compared in turn; a click on a view
     * whose id matches none of them does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnLogin")) {
            login();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnRegister")) {
            openRegister();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnQuickLogin")) {
            quickLogin();

        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnFacebookLogin")) {
            facebookLogin();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_forgot_pass")) {
            openForgotPassword();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnClearUsername")) {
            // Clearing also returns the clear button to its starting 0.4 alpha.
            clearUsernameButton.setAlpha(0.4f);
            textName.setText("");
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnViewPass")) {
            togglePasswordVisibility();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnRestricted")) {
            SdkUtils.openUrl("http://gameportal.example/");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The static instance is set before inflating, so isActive follows the most recently
        // created view.
        instance = this;
        // The layout is inflated with a null parent, so the root's XML layout parameters are not
        // resolved against container.
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_login_layout"), null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pre-fills the username from the argument bundle every time the fragment starts; with no
     * bundle the field is left alone. textName must already have been found by initViews. If the
     * bundle lacks a "username" key, getString returns null and the field ends up empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle data = getArguments();

        if (data != null) {
            String username = data.getString("username");
            textName.setText(username);
        }
    }
}
