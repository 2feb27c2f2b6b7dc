/*
 * Copies a tapped transaction to the clipboard as id, amount, response time and type joined by
 * underscores, then shows a localized toast. For id 12, amount 100, time T and type CARD, the clip
 * text is 12_100_T_CARD.
 */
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

	CopyTransactionInfoListener(TransactionInfoFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// The row position indexes Transaction's shared adapter, not parent, so both
		// must list rows in the same order.
		Transaction transaction = Transaction.getInstance().adapter.getTransaction(position);
		String copiedContent = transaction.getTransactionId() + "_" + transaction.getAmount() + "_"
				+ transaction.getResponseTime() + "_" + transaction.getType();
		ClipboardManager clipboard = ((ClipboardManager) fragment.getActivity().getBaseContext()
				.getSystemService(Context.CLIPBOARD_SERVICE));
		// The label only describes the clip; copiedContent is what gets pasted.
		clipboard.setPrimaryClip(ClipData.newPlainText("Transaction Info", copiedContent));

		if (SdkUtils.isVietnamese())
		{
			SdkUtils.showToast(fragment.getActivity(), "Đã sao chép.");
		}
		else
			SdkUtils.showToast(fragment.getActivity(), "Copied to clipboard.");
	}
}
