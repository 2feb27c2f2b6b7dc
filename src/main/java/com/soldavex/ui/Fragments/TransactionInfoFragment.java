/*
 * Shows the payment history tab. onCreateView inflates the layout, stores the list, the
 * empty-history text and the loading bar in public static fields, and attaches a touch listener
 * and a copy-on-tap listener. onResume then requests paymentLog each time the fragment resumes,
 * with results going to a handler created in onCreateView. Because the fields are static, they
 * always point at the views of the most recently created view.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.util.SdkUtils;

public class TransactionInfoFragment extends Fragment
{
	private static TransactionInfoFragment instance;
	private SdkResponseHandler requestListener;
	/**
	 * Overwritten on every onCreateView, so if two instances are alive they both see the newer
	 * views.
	 */
	public static ListView listTransactionInfo;
	public static ProgressBar loading;
	public static TextView tvPayment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(
				SdkUtils.getResourceId(getActivity(), "layout_ingame_transaction_infos_tab_layout"), container, false);
		instance = this;
		requestListener = new SdkResponseHandler();
		listTransactionInfo = (ListView) view.findViewById(SdkUtils.getResourceId(getActivity(),
				"id_list_transaction_log"));
		tvPayment = (TextView) view.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_text"));
		tvPayment.setText(SdkUtils.isVietnamese() ? "Bạn chưa có lịch sử thanh toán" : "You have not made any payment");
		// The empty-history message starts hidden.
		tvPayment.setVisibility(View.GONE);

		loading = (ProgressBar) view.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_loading"));
		listTransactionInfo.setOnTouchListener(new TransactionListTouchListener(this));
		listTransactionInfo.setOnItemClickListener(new CopyTransactionInfoListener(this));
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs after super.onResume on every resume, so returning to the tab fetches the log
		// again.
		GameSdkApi.getInstance().paymentLog(requestListener.getSuccessListener(),
				requestListener.getTimeoutErrorListener());
	}
}
