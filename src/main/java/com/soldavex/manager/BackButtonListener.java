/*
 * Handles a back-button tap by picking the first matching case. In the bank-payment screen it
 * reopens the payment dialog for a started transaction, or else pops the back stack. In a
 * PaymentActivity showing another screen, it swaps the payment-method screen back in. On the
 * payment-method screen it finishes the activity. Anywhere else it falls back to the activity's
 * own back handling.
 */
package com.soldavex.manager;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import com.soldavex.ui.Fragments.BankPaymentFragment;
import com.soldavex.ui.Fragments.PaymentMethodFragment;
import com.soldavex.util.SdkUtils;

class BackButtonListener implements View.OnClickListener {
	final SoldaVex sdk;

	BackButtonListener(SoldaVex soldaVex) {
		sdk = soldaVex;
	}

	@Override
	public void onClick(View v) {
		if (SoldaVex.getInstance().isInBankPaymentFragment()) {
			// Once a bank payment has started, the screen stays where it is and the dialog for its
			// transRef is shown again.
			if (BankPaymentFragment.getInstance().paymentStarted) {
				SdkUtils.showPaymentDialog(sdk.getActivity(),
						BankPaymentFragment.getInstance().transRef, false);
				return;
			}
			sdk.getActivity().getFragmentManager().popBackStack();

		} else if (sdk.getActivity().getClass().getSimpleName()
				.equals("PaymentActivity")
				&& !sdk.getCurrentFragmentName().equals(
						PaymentMethodFragment.class.getSimpleName())) {
			Fragment fragment = new PaymentMethodFragment();

			FragmentTransaction ft = sdk.getActivity()
					.getFragmentManager().beginTransaction();
			ft.setCustomAnimations(SdkUtils.getResourceId(sdk.getActivity(),
					"animator_ingame_ani_left"), 0);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
					.replace(SdkUtils.getResourceId(sdk.getActivity(),
							"id_fragment_container"), fragment).commit();

		} else if (sdk.getCurrentFragmentName().equals(
				PaymentMethodFragment.class.getSimpleName())) {
			sdk.getActivity().finish();
		} else {
			sdk.getActivity().onBackPressed();
		}
	}

}
