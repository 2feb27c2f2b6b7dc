/*
 * Form for paying with a prepaid card: the user enters serial and PIN, picks a card type from a
 * spinner, and submits through GameSdkApi.paymentCard. initData loads the card list from
 * PaymentConfig and starts selectedCard as an empty QueryParams. initViews builds the spinner
 * adapter over that same list, so initData must have run first. Spinner selections replace
 * selectedCard by position. Tapping the rate row opens the conversion rules through
 * CardRateListener. Widths come from SdkUtils.isTablet and the screen orientation.
 */
package com.soldavex.ui.Fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.model.DistributorSpinnerAdapter;
import com.soldavex.model.PaymentConfig;
import com.soldavex.model.QueryParams;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;

import java.util.ArrayList;

public class CardPaymentFragment extends BaseFragment implements
        OnClickListener, OnItemSelectedListener {

    private static final String   TAG         = CardPaymentFragment.class
                                                      .getSimpleName();
    private TextView              captionView;
    private IGEditText            serialInput;
    private IGEditText            pinInput;
    private LinearLayout          rateLayout;
    private Spinner               cardSpinner;
    private SdkResponseHandler    listener;
    private TextView              regulationsLabel;
    /**
     * Raw list shared with the spinner adapter; onItemSelected indexes it by spinner position, so
     * both must stay the same list.
     */
    private ArrayList             cardList;
    private DistributorSpinnerAdapter cardAdapter;
    /**
     * Replaced on every spinner selection; until then it is the QueryParams created in initData.
     */
    private QueryParams           selectedCard;
    private IGButton              submitButton;
    private LinearLayout          containerLayout;

    /**
     * The form is valid when serial and PIN are non-empty and the selected entry's getId is
     * not -1. That value is sent as the card type.
     */
    private boolean isFormValid() {

        String pin = pinInput.getText().toString();
        String serial = serialInput.getText().toString();
        int cardType = selectedCard.getId();

        return (!TextUtils.isEmpty(serial) && !TextUtils.isEmpty(pin) && cardType != -1);
    }

    @Override
    protected void initData() {
        // initViews builds the spinner adapter from cardList, so this must run before it.
        selectedCard = new QueryParams();
        cardList = PaymentConfig.getInstance().getCards();
        listener = new SdkResponseHandler();
    }

    @Override
    protected void initViews() {

        captionView = (TextView) rootView.findViewById(SdkUtils
                .getResourceId(getActivity(), "id_caption_id"));
        captionView.setVisibility(View.VISIBLE);
        captionView.setText(SdkUtils.isVietnamese()?"Thanh toán qua thẻ cào":"Payment via Card");
        serialInput = (IGEditText) rootView.findViewById(SdkUtils
                .getResourceId(getActivity(), "id_card_serial"));
        serialInput.setHint(SdkUtils.isVietnamese()?"Vui lòng nhập số serial":"Please fill serial number");
        pinInput = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(
                getActivity(), "id_card_pinnumber"));
        pinInput.setHint(SdkUtils.isVietnamese()?"Vui lòng nhập mã thẻ":"Please fill card code");
        rateLayout = (LinearLayout) rootView
                .findViewById(SdkUtils.getResourceId(getActivity(),
                        "id_card_rate"));
        // CardRateListener keeps this fragment so it can reach its activity and fragment manager
        // when it opens the regulations screen.
        rateLayout.setOnClickListener(new CardRateListener(this));
        regulationsLabel = (TextView) rootView
                .findViewById(SdkUtils.getResourceId(getActivity(),
                        "id_regulations"));
        regulationsLabel.setText(SdkUtils.isVietnamese()?"Danh sách quy định chuyển đổi":"Regulations conversion list");
        cardSpinner = (Spinner) rootView.findViewById(SdkUtils
                .getResourceId(getActivity(), "id_cardlist"));
        cardAdapter = new DistributorSpinnerAdapter(getActivity(),
                cardList);
        cardSpinner.setAdapter(cardAdapter);
        cardSpinner.setOnItemSelectedListener(this);
        submitButton = (IGButton) rootView.findViewById(SdkUtils
                .getResourceId(getActivity(), "id_btnCardPayment"));
        submitButton.setText(SdkUtils.isVietnamese()?"Xác nhận":"Submit");
        submitButton.setOnClickListener(this);
        containerLayout= (LinearLayout)rootView.findViewById(SdkUtils.getResourceId(activity,"id_card_payment_container"));
        // All five views below receive this one object, so the height and margins set after the
        // first three calls change the same object those three hold.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Tablets get 200dp side margins on the shared params. Phones get padding on the container
        // instead: 20dp sides and 65dp bottom in portrait, 70dp sides and 3dp bottom in landscape.
        if(SdkUtils.isTablet(getActivity())){
               params.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0, SdkUtils.dpToPx(getActivity(), 200), 0);
        }
        else{
                if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                    containerLayout.setPadding(SdkUtils.dpToPx(activity, 20), SdkUtils.dpToPx(activity, 10), SdkUtils.dpToPx(activity, 20), SdkUtils.dpToPx(activity, 65));
                }
                else{
                    containerLayout.setPadding(SdkUtils.dpToPx(activity, 70), SdkUtils.dpToPx(activity, 10), SdkUtils.dpToPx(activity, 70), SdkUtils.dpToPx(activity, 3));
                }

             }
            captionView.setLayoutParams(params);
            cardSpinner.setLayoutParams(params);
            submitButton.setLayoutParams(params);
            // Serial and PIN fields get a 50dp height and 8dp top and bottom margins. On tablets
            // the 200dp side margins set above stay in place.
            params.height=SdkUtils.dpToPx(getActivity(), 50);
            params.topMargin =SdkUtils.dpToPx(getActivity(), 8);
            params.bottomMargin =SdkUtils.dpToPx(getActivity(), 8);
             serialInput.setLayoutParams(params);
             pinInput.setLayoutParams(params);
            
       
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The button's ID is looked up by name on each click rather than cached.
        if (v.getId() == SdkUtils.getResourceId(getActivity(),
                "id_btnCardPayment")) {
            String pin = pinInput.getText().toString();
            String serial = serialInput.getText().toString();
            // These values are read again inside isFormValid; the ones read here are the ones
            // sent.
            int cardType = selectedCard.getId();
            if (isFormValid()) {
                // The card type sent is selectedCard.getId, which isFormValid has already checked
                // is not -1.
                GameSdkApi.getInstance().paymentCard(pin, serial,
                        cardType, listener.getSuccessListener(),
                        listener.getTimeoutErrorListener());
                // The progress dialog is shown right after the payment request is issued.
                SdkUtils.showProgressDialog(getActivity());
            } else {
                // On invalid input only a toast is shown, in the chosen language, and no
                // request is made.
                SdkUtils.showToast(getActivity(),
                        SdkUtils.isVietnamese()?"Thông tin thẻ chưa hợp lệ, vui lòng kiểm tra và thử lại":"Card info is invalid, please check and try again");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (getDialog()!=null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),
                "layout_ingame_card_payment_layout"), null);
        return rootView;
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        return;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position,
            long id) {
        // Assumes every element of cardList is a QueryParams; the position maps straight to an
        // index in that list.
        selectedCard = (QueryParams) cardList.get(position);
    }

}
