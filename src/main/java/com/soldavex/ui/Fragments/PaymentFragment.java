/*
 * Lists Google in-app packages and starts a purchase for the one tapped. loadData starts an
 * inventory query through PaymentActivity's billing helper and takes the package list from
 * PaymentConfig. initViews builds the list adapter from that list and sizes it the same way as the
 * games screen. A row click passes the package's product id to the helper's purchase flow with
 * PaymentActivity's finish listener, then shows a progress dialog.
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.model.AccountInfo;
import com.soldavex.model.CardListAdapter;
import com.soldavex.model.PaymentConfig;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class PaymentFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = PaymentFragment.class.getSimpleName();

	private ListView priceList;

	private ArrayList inAppPackages;
	private CardListAdapter adapter;
	
	private TextView captionView;
	private LinearLayout googlePaymentContainer;

	/**
	 * inAppPackages must be set here before initViews builds the adapter from it. Query results
	 * go to inventoryQueryListener.
	 */
	@Override
	protected void loadData() {
		Log.i(TAG, "Querying inventory.");
		// The inventory query is started first; the package list below comes from PaymentConfig,
		// not from this query.
		PaymentActivity.getIabHelper().queryInventory(PaymentActivity.inventoryQueryListener);
		inAppPackages = PaymentConfig.getInstance().getInAppPackages();
	}

	@Override
	protected void initViews() {
		captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_caption_id"));
		captionView.setVisibility(View.VISIBLE);
		captionView
				.setText(!SdkUtils.isVietnamese() ? "Payment via Google" : "Thanh toán qua Google");
		
		priceList = (ListView) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_packages"));
		adapter = new CardListAdapter(getActivity(), inAppPackages);
		priceList.setAdapter(adapter);
		priceList.setOnItemClickListener(this);
		
		googlePaymentContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_google_payment_container"));
		
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Tablets get 200 dp side margins on the caption and the list; phones get
		// orientation-dependent padding on the payment container instead.
		if (SdkUtils.isTablet(getActivity())) {
			params.setMargins(
					SdkUtils.dpToPx(getActivity(), 200),
					0,
					SdkUtils.dpToPx(getActivity(), 200),
					0);
		} else {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				googlePaymentContainer.setPadding(
						SdkUtils.dpToPx(context, 20),
						SdkUtils.dpToPx(context, 10),
						SdkUtils.dpToPx(context, 20),
						SdkUtils.dpToPx(context, 65));
			} else {
				googlePaymentContainer.setPadding(
						SdkUtils.dpToPx(context, 70),
						SdkUtils.dpToPx(context, 10),
						SdkUtils.dpToPx(context, 70),
						SdkUtils.dpToPx(context, 3));
			}
		}
		
		captionView.setLayoutParams(params);
		priceList.setLayoutParams(params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialog title is removed before the view is inflated, and only when the fragment is
		// shown as a dialog.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		rootView = inflater.inflate(
				SdkUtils.getResourceId(getActivity(),
						"layout_ingame_google_payment_layout"), null);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The row position indexes inAppPackages directly, so the list must keep its order.
		// Every element is cast to AccountInfo.
		PaymentActivity.iabHelper.launchPurchase(getActivity(),
				((AccountInfo) inAppPackages.get(position)).getProductId(),
				10001, PaymentActivity.purchaseFinishedListener, "");

		// Shown after launchPurchase returns, on every row click.
		SdkUtils.showProgressDialog(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
