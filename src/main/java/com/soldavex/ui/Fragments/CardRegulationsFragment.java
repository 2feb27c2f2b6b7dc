/*
 * Shows the card conversion rules as a list. initData takes the packages from PaymentConfig, and
 * initViews hands them to a CardListAdapter on the id_packages ListView. The title and list share
 * one LayoutParams object, with side margins on tablets and container padding on phones. When
 * shown as a dialog, the window has no title bar.
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.model.CardListAdapter;
import com.soldavex.model.PaymentConfig;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class CardRegulationsFragment extends BaseFragment {

    private static final String   TAG = CardRegulationsFragment.class
                                              .getSimpleName();
    private ArrayList             regulations;
    private ListView regulationsList;
    private CardListAdapter adapter;
    private TextView              titleView;
    private LinearLayout          containerLayout;

    @Override
    protected void initData() {
        // Loaded here because initViews builds the adapter from this list.
        regulations = PaymentConfig.getInstance().getCardPackages();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) rootView.findViewById(SdkUtils
                .getResourceId(getActivity(), "id_caption_id"));
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(SdkUtils.isVietnamese()?"Quy định chuyển đổi":"Regulations conversion");
        regulationsList =(ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_packages"));
        adapter = new CardListAdapter(getActivity(), regulations);
        regulationsList.setAdapter(adapter);
        containerLayout= (LinearLayout)rootView.findViewById(SdkUtils.getResourceId(activity,"id_card_regulations_container"));
        // Shared by the title and the list, so on tablets both get the same 200dp side margins.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(SdkUtils.isTablet(getActivity())){
               params.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0, SdkUtils.dpToPx(getActivity(), 200), 0);
        }
        else{
                // On phones, only the side padding depends on orientation: 20dp in portrait and
                // 70dp in landscape. Top padding is 10dp and bottom padding is 3dp in both.
                if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                    containerLayout.setPadding(SdkUtils.dpToPx(activity, 20), SdkUtils.dpToPx(activity, 10), SdkUtils.dpToPx(activity, 20), SdkUtils.dpToPx(activity, 3));
                }
                else{
                    containerLayout.setPadding(SdkUtils.dpToPx(activity, 70), SdkUtils.dpToPx(activity, 10), SdkUtils.dpToPx(activity, 70), SdkUtils.dpToPx(activity, 3));
                }

             }
            titleView.setLayoutParams(params);
            regulationsList.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (getDialog()!=null) {
            // Removes the dialog title bar before inflation, while Android still accepts window
            // features.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),
                "layout_ingame_card_regulations_layout"), null);
        return rootView;
    }
    
    
    @Override
    public void onResume() {
        // Adds nothing beyond the base class's onResume.
        super.onResume();
    }

}
