/*
 * Shows a captcha dialog and, once a code is entered, queues the SDK's last request again.
 * onCreateView inflates the layout, creates the response handler, fills the resource ID fields
 * through resolveResources and stores this fragment in the static instance. initViews binds the
 * views and asks GameSdkApi for a first captcha, passing the handler's success and timeout
 * listeners. Taps on submit, refresh and close all go through onClick, which matches the view's ID
 * against the resolved ID fields, so resolveResources must have filled them first.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.util.SdkUtils;

/**
 * Dialog that shows a captcha image and, on submit, sends the SDK's last request again with the
 * typed code. Text is Vietnamese when SdkUtils.isVietnamese() is true and English otherwise.
 */
public class CaptchaFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Built in onCreateView; its success and timeout listeners are passed to every captcha request
     * made here.
     */
    private SdkResponseHandler                listener;
    private int                               layoutId;
    private EditText                          captchaInput;
    /**
     * This and the other int ID fields are looked up by name in resolveResources; onClick compares
     * view IDs against submitId, refreshId and closeId.
     */
    private int                               inputId;
    public ImageView                          captchaImage;
    private int                               imageId;
    private Button                            refreshButton;
    private int                               refreshId;
    private Button                            submitButton;
    private int                               submitId;
    private int                               closeId;
    private int                               captionId;
    private TextView                          captionView;
    private String                            hintText;
    public ImageView                          closeButton;
    /**
     * Holds the fragment that most recently ran onCreateView; getInstance returns null until one
     * has.
     */
    private static CaptchaFragment instance;

    public static CaptchaFragment getInstance() {
        return instance;
    }

    /**
     * Only a code of exactly 4 characters is sent: "ab1" shows the hint toast and leaves the
     * dialog open, while "ab12" is stored on the last request, which is then queued again. The
     * dialog closes only on that second path.
     */
    public void onSubmitClick(View view) {
        String cap = captchaInput.getText().toString();
        if (!TextUtils.isEmpty(cap) && cap.length() == 4) {
            // Resend the last request with the entered captcha
            GameSdkApi.getInstance().getLastRequest().setCaptcha(cap);
            // signParams runs after setCaptcha, so it sees the new captcha value.
            GameSdkApi.getInstance().getLastRequest().signParams();
            // The same request object from getLastRequest is added to the queue again; no new
            // request is built.
            GameSdkApi.getInstance().getRequestQueue()
                    .add(GameSdkApi.getInstance().getLastRequest());
            dismiss();
        } else {
            SdkUtils.showToast(getActivity(), hintText);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Sends the same captcha request that initViews sends, with the same listeners.
     */
    public void onRefreshClick(View view) {
        GameSdkApi.getInstance().requestCaptcha(listener.getSuccessListener(),
                listener.getTimeoutErrorListener());
    }

    @Override
    protected void initViews() {
        // Reads the ID fields that resolveResources filled; caption and hint texts follow
        // SdkUtils.isVietnamese at this moment.
        captionView = (TextView) rootView.findViewById(captionId);
        captionView.setText(SdkUtils.isVietnamese() ? "Nhập mã xác nhận"
                : "Input captcha");
        captchaInput = (EditText) rootView.findViewById(inputId);
        captchaInput.setHint(SdkUtils.isVietnamese() ? "Mã xác nhận"
                : "captcha");
        captchaImage = (ImageView) rootView.findViewById(imageId);
        refreshButton = (Button) rootView.findViewById(refreshId);
        refreshButton.setText(SdkUtils.isVietnamese() ? "Tải lại" : "Refresh");
        submitButton = (Button) rootView.findViewById(submitId);
        submitButton.setText(SdkUtils.isVietnamese() ? "Xác nhận" : "Submit");
        closeButton = (ImageView) rootView.findViewById(closeId);
        // All three controls share this fragment as their listener, and onClick tells them apart
        // by ID.
        submitButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The first captcha is requested as soon as the views are bound.
        GameSdkApi.getInstance().requestCaptcha(listener.getSuccessListener(),
                listener.getTimeoutErrorListener());
    }

    public void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Maps layout names to runtime IDs through SdkUtils.getResourceId, and picks the hint toast
     * text in the current language.
     */
    public void resolveResources() {
        inputId = SdkUtils.getResourceId(getActivity(),
                "id_capcha_txtInput");
        imageId = SdkUtils.getResourceId(getActivity(),
                "id_capcha_imgCapcha");
        refreshId = SdkUtils.getResourceId(getActivity(),
                "id_capcha_btnRefresh");
        submitId = SdkUtils.getResourceId(getActivity(),
                "id_capcha_btnOK");
        closeId = SdkUtils.getResourceId(getActivity(),
                "id_captcha_btnClose");
        SdkUtils.getResourceId(
                getActivity(), "drawable_ingame_avatar");
        captionId = SdkUtils.getResourceId(getActivity(),
                "id_caption_captcha_input");
        hintText = SdkUtils.isVietnamese() ? "Nhập đúng các ký tự trong hình trên"
                : "Enter the correct characters in the image above";
    }

    /**
     * IDs are checked in order: submit, then refresh, then close. A view with any other ID is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == submitId) {
            onSubmitClick(v);
        }else if (id == refreshId) {
            onRefreshClick(v);
        }else if (id == closeId) {
            onCloseClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getDialog is non-null only when the fragment is shown as a dialog. The title bar is
        // removed before the content is inflated, because Android accepts requestFeature only
        // before the window content is set.
        if (getDialog()!=null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        layoutId = SdkUtils.getResourceId(getActivity(),
                "layout_ingame_captcha_layout");
        rootView = inflater.inflate(layoutId, null);
        listener = new SdkResponseHandler();
        resolveResources();
        // Makes this fragment the one that getInstance returns.
        instance = this;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the lookup again on resume, so hintText follows the language in effect when the
        // screen comes back.
        resolveResources();
    }

}
