/*
 * Click handler for the card-rate row: it opens CardRegulationsFragment as a stand-alone dialog
 * when the host activity is its task root. Otherwise it replaces the id_fragment_container content
 * and adds the step to the back stack, so Back returns to the card form.
 */
package com.soldavex.ui.Fragments;

import android.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.soldavex.util.SdkUtils;

class CardRateListener implements
        OnClickListener {
    final CardPaymentFragment     fragment;

    CardRateListener(CardPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This local variable hides the field of the same name; the payment fragment is reached
        // through this.fragment.
        CardRegulationsFragment fragment = new CardRegulationsFragment();
        if (this.fragment.getActivity().isTaskRoot()) {
            fragment.show(this.fragment.getActivity().getFragmentManager(),
                    "");
        } else {
            FragmentTransaction transaction = this.fragment.getFragmentManager()
                    .beginTransaction();
            transaction.replace(SdkUtils.getResourceId(this.fragment.getActivity(), "id_fragment_container"),
                    fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
