package com.soldavex.ui.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.soldavex.model.Transaction;
import com.soldavex.util.SdkUtils;

class CopyTransactionInfoListener implements AdapterView.OnItemClickListener
{
	final TransactionInfoFragment fragment;

	CopyTransactionInfoListener(TransactionInfoFragment paramTransactionInfoFragment)
	{
		super();
		fragment = paramTransactionInfoFragment;
	}

	@Override
	public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
	{
		// The row position indexes Transaction's shared adapter, not paramAdapterView, so both
		// must list rows in the same order.
		Transaction localTransactionLog = Transaction.getInstance().adapter.getTransaction(paramInt);
		// Fields are joined with underscores: id 12, amount 500, time T, type 2 gives
		// "12_500_T_2".
		String str = localTransactionLog.getTransactionId() + "_" + localTransactionLog.getAmount() + "_"
				+ localTransactionLog.getResponseTime() + "_" + localTransactionLog.getType();
		// The clipboard service is taken from the activity's base context.
		ClipboardManager localClipboardManager = ((ClipboardManager) fragment.getActivity().getBaseContext()
				.getSystemService(fragment.getActivity().getBaseContext().CLIPBOARD_SERVICE));
		ClipData localClipData = ClipData.newPlainText("Transaction Info", str);
		localClipboardManager.setPrimaryClip(localClipData);

		if (SdkUtils.isVietnamese())
		{
			SdkUtils.showToast(fragment.getActivity(), "Đã sao chép.");
		}
		else
			SdkUtils.showToast(fragment.getActivity(), "Copied to clipboard.");
	}
}
