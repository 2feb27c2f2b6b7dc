/*
 * Payment method menu: it shows card, bank and Google buttons according to the PaymentConfig
 * flags, plus a customer-care link. onClick matches the tapped view's ID against resource IDs
 * looked up by name and calls the matching open method. Each payment screen opens the same way: as
 * a stand-alone dialog when the host activity is its task root, otherwise by replacing
 * id_fragment_container and adding to the back stack. The Google path first checks for a Google
 * account on the device, and the care link opens a browser with details of the stored user
 * session.
 */
package com.soldavex.ui.Fragments;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.soldavex.account.Preferences;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.model.PaymentConfig;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodFragment extends BaseFragment implements
        OnClickListener {

    private FrameLayout     cardButton;
    private FrameLayout     bankButton;
    private FrameLayout     googleButton;
    private TextView        captionView;
    private TextView        cardLabel;
    private TextView        bankLabel;
    private TextView        googleLabel;
    private TextView        careLabel;

    /**
     * When the host activity is the root of its task, the form is shown as a dialog through the
     * activity's fragment manager. Otherwise it replaces the container content and is pushed on
     * the back stack, so Back returns here.
     */
    private void openCardPayment() {
        CardPaymentFragment fragment = new CardPaymentFragment();
        if (getActivity().isTaskRoot()) {
            fragment.show(this.getActivity().getFragmentManager(), "");
        } else {
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction.replace(SdkUtils.getResourceId(getActivity(),
                    "id_fragment_container"), fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Same dialog-or-replace choice as openCardPayment, but for the bank form.
     */
    private void openBankPayment() {
        BankPaymentFragment fragment = new BankPaymentFragment();
        if (getActivity().isTaskRoot()) {
            fragment.show(this.getActivity().getFragmentManager(), "");
        } else {
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction.replace(SdkUtils.getResourceId(getActivity(),
                    "id_fragment_container"), fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void openGooglePayment() {
        // The Google payment screen opens only when at least one Google account exists; otherwise
        // PaymentActivity.requestSignIn is called instead.
        if (hasGoogleAccount()) {
            PaymentFragment fragment = new PaymentFragment();
            if (getActivity().isTaskRoot()) {
                fragment.show(this.getActivity().getFragmentManager(), "");
            } else {
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.replace(SdkUtils.getResourceId(getActivity(),
                        "id_fragment_container"), fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } else {
            PaymentActivity.requestSignIn();
        }
    }

    /**
     * Returns true when AccountManager reports one or more accounts of type "com.google"; with
     * zero such accounts it returns false.
     */
    private boolean hasGoogleAccount() {
        AccountManager am = AccountManager.get(getActivity());
        if (am.getAccountsByType("com.google").length >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Builds the support address from the stored user. For username "abc" and user ID 12, the
     * query becomes username=abc&userid=12&gamename= followed by the app name from
     * SdkUtils.getAppName.
     */
    private void openCustomerCare() {
        String userName, userId, urlCustomerCare;
        Intent browserIntent;
        try {
            // The current user is stored as a JSON string; if parsing fails, the catch branch
            // opens the support page with no query.
            IGSession session = new IGSession(new JSONObject(
                    Preferences.getInstance().getCurrentUser()));
            userName = session.getUsername();
            // Appending "" turns the user ID into a string for the query.
            userId = session.getUserId() + "";
            urlCustomerCare = "http://support.example/open.php?" + "username="
                    + userName + "&userid=" + userId + "&gamename="
                    + SdkUtils.getAppName(activity);
            browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlCustomerCare));
        } catch (JSONException e) {
            browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://support.example/open.php"));
            e.printStackTrace();
        }
        // The browser is started from SoldaVex's activity rather than from this fragment's
        // activity.
        SoldaVex.getInstance().getActivity().startActivity(browserIntent);
    }

    @Override
    protected void initData() {
    }

    @SuppressLint("NewApi")
    @Override
    protected void initViews() {
        captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(
                getActivity(), "id_caption_id"));
        captionView.setText(SdkUtils.isVietnamese() ? "Chọn cách thức thanh toán"
                : "Choose payment method");

        cardLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(
                getActivity(), "id_paymentcard_textname"));
        cardLabel.setText(SdkUtils.isVietnamese() ? "Thẻ cào"
                : "Card");

        bankLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(
                getActivity(), "id_paymentbank_textname"));
        bankLabel.setText(SdkUtils.isVietnamese() ? "Bank"
                : "Bank");

        googleLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(
                getActivity(), "id_paymentgoogle_textname"));
        googleLabel.setText(SdkUtils.isVietnamese() ? "Google"
                : "Google");

        cardButton = (FrameLayout) rootView.findViewById(SdkUtils
                .getResourceId(getActivity(), "id_btn_payment_card"));

        bankButton = (FrameLayout) rootView.findViewById(SdkUtils
                .getResourceId(getActivity(), "id_btn_payment_bank"));

        googleButton = (FrameLayout) rootView.findViewById(SdkUtils
                .getResourceId(getActivity(), "id_btn_payment_google"));
        careLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(
                activity, "id_customer_care"));
        careLabel.setText(SdkUtils.isVietnamese() ? "* Chăm Sóc Khách Hàng"
                : "* Customer Care");
        careLabel.setOnClickListener(this);

        // One params object serves the caption and all three buttons. Tablets get 200dp sides and
        // 10dp top and bottom; phones in landscape get 50dp and 5dp; phones in portrait get no
        // side margins and 5dp top and bottom.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        if (SdkUtils.isTablet(getActivity())) {
            params.setMargins(SdkUtils.dpToPx(getActivity(), 200),
                    SdkUtils.dpToPx(getActivity(), 10),
                    SdkUtils.dpToPx(getActivity(), 200),
                    SdkUtils.dpToPx(getActivity(), 10));
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.setMargins(SdkUtils.dpToPx(getActivity(), 50),
                        SdkUtils.dpToPx(getActivity(), 5),
                        SdkUtils.dpToPx(getActivity(), 50),
                        SdkUtils.dpToPx(getActivity(), 5));
            } else {
                params.setMargins(0, SdkUtils.dpToPx(getActivity(), 5), 0,
                        SdkUtils.dpToPx(getActivity(), 5));
            }
        }
        captionView.setLayoutParams(params);
        cardButton.setLayoutParams(params);
        bankButton.setLayoutParams(params);
        googleButton.setLayoutParams(params);
        // Show / Hide layout
        if (PaymentConfig.getInstance().isCardEnabled()) {
            cardButton.setVisibility(View.VISIBLE);
            cardButton.setOnClickListener(this);
        } else {
            cardButton.setVisibility(View.GONE);
        }
        if (PaymentConfig.getInstance().isBankEnabled()) {
            bankButton.setVisibility(View.VISIBLE);
            bankButton.setOnClickListener(this);
        } else {
            bankButton.setVisibility(View.GONE);
        }
        if (PaymentConfig.getInstance().isGoogleEnabled()) {
            googleButton.setVisibility(View.VISIBLE);
            googleButton.setOnClickListener(this);
        } else {
            googleButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch looks up its resource ID on every click; a view whose ID matches none of
        // them does nothing.
        int id = v.getId();

        if (id == SdkUtils.getResourceId(getActivity(), "id_btn_payment_card")) {
            openCardPayment();
        } else if (id == SdkUtils.getResourceId(getActivity(),
                "id_btn_payment_bank")) {
            openBankPayment();
        } else if (id == SdkUtils.getResourceId(getActivity(),
                "id_btn_payment_google")) {
            openGooglePayment();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_customer_care")) {
            openCustomerCare();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Removes the title bar only when the fragment is shown as a dialog, and does so before
        // the layout is inflated.
        if (getDialog()!=null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),
                "layout_ingame_choose_payment_method_layout"), null);
        return rootView;
    }

}
