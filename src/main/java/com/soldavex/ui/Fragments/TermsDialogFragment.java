/*
 * Shows the terms of use: onCreateView inflates the layout into the inherited rootView field, and
 * initViews reads that field to set the localized title and to register this fragment as the close
 * button's click listener, so initViews needs onCreateView to have run first.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

/**
 * Dialog with the terms of use; the terms text comes from the layout. The close button dismisses
 * it.
 */
public class TermsDialogFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected void initViews() {
        TextView titleView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_term_title"));
        titleView.setText(!SdkUtils.isVietnamese() ? "Terms of use" : "Điều khoản sử dụng");
        View closeButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_term_btnClose"));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id is looked up by name again on each click; only the close button has this
        // listener, so any other view is ignored.
        if (v.getId() == SdkUtils.getResourceId(getActivity(), "id_term_btnClose")) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed only when shown as a dialog, before any content is added.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // The null parent means the root's layout attributes are not resolved against container.
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_term_layout"), null);
        return rootView;
    }
}
