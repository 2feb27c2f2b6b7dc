/*
 * Lets a player edit account details and view a payment history, switching between two panels with
 * tab buttons. initViews binds the tabs and containers and sizes them from the screen width, then
 * fills the form from SdkUtils.getCurrentSession() and wires the transaction list. onResume then
 * styles the username box by account level. Update validates the form and calls
 * GameSdkApi.updateInfo, and the Transaction tab calls GameSdkApi.paymentLog; both reply through
 * the SdkResponseHandler made in onCreateView. loadTransactions puts parsed results in the
 * Transaction singleton's adapter, which TransactionItemClickListener reads, and helper listeners
 * reach back through package-private fields.
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.model.IGSession;
import com.soldavex.model.Transaction;
import com.soldavex.model.TransactionAdapter;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;

import org.json.JSONObject;

/**
 * Account screen with a user info tab and a transaction log tab. The constructor stores each new
 * fragment in instance, and the views are static, so the static triggers and these fields always
 * refer to the most recently created fragment. Text is English when SdkUtils.isVietnamese() is
 * false and Vietnamese otherwise.
 */
public class UserInfoFragment extends BaseFragment implements
                                                   OnClickListener {
    public static UserInfoFragment instance;
    //User infos fields
    public static EditText usernameField;
    /**
     * Static like usernameField: set by bindUserInfoViews and read by submitAccountUpdate, so they
     * hold the views of whichever fragment bound them last.
     */
    public static EditText passwordField;
    public static EditText emailField;
    public static EditText phoneField;
    /**
     * Root of the inflated layout; every findViewById here and ParentTouchListener go through it.
     */
    protected View rootView;
    /**
     * Assigned in bindTransactionViews; onClick shows loadingBar and hides emptyTransactionText
     * before each paymentLog request.
     */
    public static ListView transactionLogList;
    public static ProgressBar loadingBar;
    public static TextView emptyTransactionText;
    /**
     * Package-private so the text watchers given this fragment can change the status icons.
     */
    ImageView usernameStatusIcon;
    ImageView emailStatusIcon;
    ImageView phoneStatusIcon;
    public boolean isLoaded = false;
    /**
     * Copied from the session in bindUserInfoViews. Level 0 keeps the username editable and
     * checked, and above 0 locks it; UsernameTextWatcher and onResume read it too.
     */
    int accountLevel;
    private TextView updateWarningText;
    private TextView passwordQuestionText;
    private TextView userTitleText;
    private TextView transactionTitleText;
    private LinearLayout usernameBox;
    private LinearLayout transactionContainer;
    private LinearLayout userTabButton;
    private LinearLayout transactionTabButton;
    private LinearLayout userLayoutContainer;
    private ScrollView userInfoScroll;
    private IGButton updateButton;
    private IGButton skipButton;
    private ImageButton viewPasswordButton;
    /**
     * Starts masked; flipped by togglePasswordVisibility and by the id_info_btnViewPass branch of
     * onClick.
     */
    private boolean passwordVisible = false;
    /**
     * Created in onCreateView; both GameSdkApi calls take its success and timeout listeners, so
     * they need onCreateView to have run.
     */
    private SdkResponseHandler listener;


    public UserInfoFragment() {
        instance = this;
    }

    /**
     * Runs validation and the update request on the latest instance; with no fragment built yet
     * instance is null and this throws NullPointerException.
     */
    public static void triggerUpdate() {
        instance.submitAccountUpdate();
    }

    public static void triggerSkip() {
        instance.skipUpdate();
    }

    /**
     * Replaces the shared adapter with one built from Transaction.parseList(response);
     * TransactionItemClickListener looks up tapped rows in it by position.
     */
    public void loadTransactions(JSONObject response) {
        Transaction.getInstance().adapter = new TransactionAdapter(getActivity(), Transaction.parseList(response));
    }


    @Override
    protected void onPrepare() {


    }

    /**
     * Width is the display width less 40dp of margin, cut again in landscape by 600dp on tablets
     * or 200dp on phones; each tab gets half. Example, if dpToPx gives 80 for 40 and 400 for 200:
     * a 1920px landscape phone gets 1920-80-400 = 1440px, so 720px per tab.
     */
    private void adjustLayoutWidths() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        int screenWidth = 0;

        Display display = SdkUtils.getDisplay(getActivity());
        screenWidth = display.getWidth() - SdkUtils.dpToPx(getActivity(), 40);


        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (SdkUtils.isTablet(getActivity())) {
                screenWidth -= SdkUtils.dpToPx(getActivity(), 600);
            } else {
                screenWidth -= SdkUtils.dpToPx(getActivity(), 200);
            }
        }
        params.width = screenWidth;
        // Keeps the container's current height, so only its width changes.
        params.height = userLayoutContainer.getLayoutParams().height;

        if (userLayoutContainer != null) {
            userLayoutContainer.setLayoutParams(params);
        }

        if (userTabButton != null) {
            // Integer division drops an odd pixel, e.g. 1441 gives two 720px tabs.
            userTabButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, userTabButton.getLayoutParams().height));
        }
        if (transactionTabButton != null) {
            transactionTabButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, transactionTabButton.getLayoutParams().height));
        }
    }

    /**
     * Stops at the first failing check with a localised toast; only when all pass does it send
     * updateInfo and show a progress dialog. Values are trimmed first, so input of only spaces
     * counts as empty.
     */
    private void submitAccountUpdate() {

        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        IGSession session = SdkUtils.getCurrentSession();

        if (TextUtils.isEmpty(username)) {
            SdkUtils.showToast(getActivity(), (!SdkUtils.isVietnamese()) ? "The account can not blank." : "Tên tài khoản không được phép rỗng.");
            return;
        }
        // A level 1 account must change at least one of password, email or phone. Since the
        // trimmed values are empty, a field gets focus only when its raw text is spaces alone; the
        // method then returns with no toast.
        if (TextUtils.isEmpty(password.trim()) && TextUtils.isEmpty(email.trim()) && TextUtils.isEmpty(phone.trim()) && session.getLevel() == 1) {
            if (emailField.getText().length() > 0) emailField.requestFocus();
            else if (passwordField.getText().length() > 0) passwordField.requestFocus();
            else if (phoneField.isEnabled() && phoneField.getText().length() > 0)
                phoneField.requestFocus();
            return;

        }
        //Username validate
        if (session.getLevel() == 0 && !username.trim().equals("")) if (!SdkUtils.isAlphanumeric(username)) {
            // Only level 0 usernames are checked, since higher levels lock the field in
            // bindUserInfoViews. Characters are checked before length, so "ab!" reports the
            // character rule though it is also too short.
            SdkUtils.showToast(getActivity(), (!SdkUtils.isVietnamese()) ? "Only accept a-z, 0-9 characters for account name." : "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
            return;
        }
        // Length must be 5 to 16: "abcd" fails, "abcd1" passes.
        if (session.getLevel() == 0 && !username.trim().equals(""))
            if (username.length() < 5 || username.length() > 16) {
                SdkUtils.showToast(getActivity(), (!SdkUtils.isVietnamese()) ? "The account name required length from 5 to 16 characters." : "Tên tài khoản cần phải có chiều dài từ 5 đến 16 ký tự.");
                return;
            }
        //Password validate
        if (!password.equals("")) if (!SdkUtils.isAlphanumeric(password)) {
            SdkUtils.showToast(getActivity(), (!SdkUtils.isVietnamese()) ? "Only accept a-z, 0-9 characters for password." : "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");
            return;
        }
        // A blank password skips both checks; otherwise it must be alphanumeric and 5 to 16 long,
        // e.g. "abc12" passes and "abc1" fails.
        if (!password.equals("")) if (password.length() < 5 || password.length() > 16) {
            SdkUtils.showToast(getActivity(), (!SdkUtils.isVietnamese()) ? "The password required length from 5 to 16 characters." : "Mật khẩu cần phải có chiều dài từ 5 đến 16 ký tự.");
            return;
        }
        //Email validate
        if (!email.equals("")) if (!SdkUtils.isValidEmail(email)) {
            // Email and phone are likewise optional, and their formats are checked only when
            // non-empty, by SdkUtils.
            SdkUtils.showToast(getActivity(), (!SdkUtils.isVietnamese()) ? "Email is invalid." : "Email không hợp lệ.");
            return;
        }
        //Phone number validate
        if (!phone.equals("")) if (!SdkUtils.isValidPhone(phone)) {
            SdkUtils.showToast(getActivity(), (!SdkUtils.isVietnamese()) ? "Phone number is invalid." : "Số điện thoại không hợp lệ.");
            return;
        }

        // Username is non-empty by this point, so this branch runs whenever every check has
        // passed.
        if (!(username.trim().equals("") && password.trim().equals("") && email.trim().equals("") && phone.trim().equals(""))) {

            if (username.equals("")) username = " ";
            if (password.equals("")) password = " ";
            if (email.equals("")) email = " ";
            if (phone.equals("")) phone = " ";
            // The outcome arrives through listener's success or timeout-error callback; the
            // progress dialog is shown right after the request is issued.
            GameSdkApi.getInstance().updateInfo(username, password, email, phone, listener.getSuccessListener(), listener.getTimeoutErrorListener());
            SdkUtils.showProgressDialog(getActivity());
        }

    }

    /**
     * Delegates to UserInfoActivity.submitSessionStatus without reading the form.
     */
    private void skipUpdate() {
        UserInfoActivity.submitSessionStatus();
    }


    /**
     * Hides the empty-history text until a load finishes and attaches the touch and copy
     * listeners.
     */
    private void bindTransactionViews() {
        //Transaction logs initialize
        transactionLogList = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_log"));
        emptyTransactionText = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_text"));

        emptyTransactionText.setText((!SdkUtils.isVietnamese()) ? "You have not made any payment" : "Bạn chưa có lịch sử thanh toán");
        emptyTransactionText.setVisibility(View.GONE);
        loadingBar = (ProgressBar) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_loading"));


        // Keeps ancestors from taking gestures that start on the list.
        transactionLogList.setOnTouchListener(new ParentTouchListener(this));
        transactionLogList.setOnItemClickListener(new TransactionItemClickListener(this));

    }


    /**
     * Binds and localises the form, then fills it from the current session. This also sets
     * accountLevel, which onResume and UsernameTextWatcher read.
     */
    private void bindUserInfoViews() {
        usernameField = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtUsername"));
        usernameField.setHint((!SdkUtils.isVietnamese()) ? "Username" : "Tài khoản");
        passwordField = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtPassword"));
        passwordField.setHint((!SdkUtils.isVietnamese()) ? "New password" : "Mật khẩu mới");
        emailField = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtEmail"));
        emailField.setHint((!SdkUtils.isVietnamese()) ? "Email" : "Email");
        phoneField = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtphone"));
        phoneField.setHint((!SdkUtils.isVietnamese()) ? "Phonenumber" : "Điện thoại");
        usernameBox = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_box_username"));


        //Warning text
        updateWarningText = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_suggest_update_info"));
        updateWarningText.setText((!SdkUtils.isVietnamese()) ? "[Warning] You should change account information for the next login time" : "[Cảnh báo] Bạn nên thay đổi thông tin tài khoản cho lần đăng nhập sau này");

        passwordQuestionText = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_update_password_question"));
        passwordQuestionText.setText((!SdkUtils.isVietnamese()) ? "Do you wanna change password?" : "Bạn có muốn thay đổi mật khẩu ?");

        usernameStatusIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_imgUsername"));
        emailStatusIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_imgEmail"));
        phoneStatusIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_imgPhone"));

        updateButton = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btnInfoUpdate"));
        updateButton.setText((!SdkUtils.isVietnamese()) ? "Update" : "Cập nhật");
        updateButton.setOnClickListener(this);

        skipButton = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btnSkipUpdate"));
        skipButton.setText((!SdkUtils.isVietnamese()) ? "Skip" : "Bỏ qua");
        skipButton.setOnClickListener(this);
        viewPasswordButton = (ImageButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_btnViewPass"));

        // A null email or phone from the session becomes an empty string; the literal text "null"
        // is also treated as absent below.
        String email = "", phone = "";
        IGSession session = SdkUtils.getCurrentSession();

        if (session.getEmail() != null) email = session.getEmail();
        if (session.getPhone() != null) phone = session.getPhone();

        String username = session.getUsername();

        accountLevel = session.getLevel();
        if (session != null) {

            usernameField.setText(username);

            // A known email is shown only as a hint, so the field's text stays empty and
            // submitting without typing sends a blank email.
            if (email != null && !email.equals("null") && !TextUtils.isEmpty(email.trim())) {
                emailField.setHint(email);
            }
            // A known phone number locks the field: it cannot be edited or focused, and the number
            // shows as the hint.
            if (phone != null && !phone.equals("null") && !TextUtils.isEmpty(phone.trim())) {
                phoneField.setEnabled(false);
                phoneField.setHint(phone);
                phoneField.setFocusable(false);
            }
            if (accountLevel > 0) {
                //Account level above 0: lock the username and hide the warning and skip button
                usernameField.setEnabled(false);
                updateWarningText.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);

                // params is applied last in every orientation, so the button ends up full width
                // with wrapped height.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    updateButton.setLayoutParams(userLayoutContainer.getLayoutParams());
                }
                updateButton.setLayoutParams(params);

            }
        }
        // Watchers are added after setText above, so filling in the username does not run the tick
        // check.
        usernameField.addTextChangedListener(new UsernameTextWatcher(this));
        emailField.addTextChangedListener(new EmailTextWatcher(this));
        phoneField.addTextChangedListener(new PhoneTextWatcher(this));
        viewPasswordButton.setOnClickListener(new PasswordToggleClickListener(this));
    }

    /**
     * Each call flips the mask; the button's alpha follows it, 1.0 when text shows and 0.4 when
     * masked.
     */
    final void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            //Active
            viewPasswordButton.setAlpha(1.0f);
            // A null transformation shows the characters as typed.
            passwordField.setTransformationMethod(null);
        } else {
            //Inactive
            viewPasswordButton.setAlpha(0.4f);
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Puts the cursor back at the end after the transformation change.
        passwordField.setSelection(passwordField.getText().length());
    }

    @Override
    protected void initViews() {

        userInfoScroll = (ScrollView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_userinfo_container"));
        transactionContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_Transactioninfo_container"));
        userLayoutContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_UserlayoutContainer"));


        userTabButton = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_tab_UserInfo"));
        transactionTabButton = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_tab_Transaction"));

        // Starts on the user tab; onClick changes tab selection and panel visibility together.
        userTabButton.setSelected(true);
        userTabButton.setOnClickListener(this);
        transactionTabButton.setOnClickListener(this);
        userTitleText = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_tab_user_title"));
        userTitleText.setText((!SdkUtils.isVietnamese()) ? "User Information" : "Tài khoản");
        transactionTitleText = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_tab_trans_title"));
        transactionTitleText.setText((!SdkUtils.isVietnamese()) ? "Transaction Log" : "Giao dịch");

        // The order matters. adjustLayoutWidths reads userLayoutContainer and both tabs, so those
        // must be bound above. bindUserInfoViews must run before the first onResume reads
        // accountLevel.
        adjustLayoutWidths();
        bindUserInfoViews();
        bindTransactionViews();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated against container without attaching it; the framework adds rootView to the
        // container itself.
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_show_user_info_layout"), container, false);
        // Retaining keeps this fragment object across configuration changes such as rotation, so
        // its fields survive them.
        setRetainInstance(true);

        // A new handler for each view creation; both GameSdkApi calls use it.
        listener = new SdkResponseHandler();
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, using accountLevel from bindUserInfoViews: below 1 the box is
        // painted white, otherwise it is disabled.
        if (accountLevel < 1) {
            usernameBox.setBackgroundColor(Color.WHITE);
        } else {
            //Disable username
            usernameBox.setEnabled(false);
        }

    }


    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked id with resource ids looked up by name on each
        // click.
        int id = v.getId();
        if (id == SdkUtils.getResourceId(getActivity(), "id_btnInfoUpdate")) {
            this.triggerUpdate();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_btnSkipUpdate")) {
            this.triggerSkip();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_info_btnViewPass")) {
            // Flips passwordVisible and the mask only, without the alpha or cursor changes that
            // togglePasswordVisibility makes.
            passwordVisible = !passwordVisible;
            if (passwordVisible) {
                passwordField.setTransformationMethod(null);
            } else {
                passwordField.setTransformationMethod(new PasswordTransformationMethod());
            }
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_btn_tab_UserInfo")) {
            userTabButton.setSelected(true);
            transactionTabButton.setSelected(false);
            userInfoScroll.setVisibility(View.VISIBLE);
            transactionContainer.setVisibility(View.GONE);
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_btn_tab_Transaction")) {
            userTabButton.setSelected(false);
            transactionTabButton.setSelected(true);
            // Each visit to this tab returns to a loading state and requests the log again.
            emptyTransactionText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            userInfoScroll.setVisibility(View.GONE);
            transactionContainer.setVisibility(View.VISIBLE);

            GameSdkApi.getInstance().paymentLog(listener.getSuccessListener(), listener.getTimeoutErrorListener());
        }
    }


}
