/*
 * Copies a tapped transaction to the clipboard as one line and confirms with a localised toast.
 * The row comes from the adapter that loadTransactions stores in the Transaction singleton, so
 * position indexes that adapter.
 */
package com.soldavex.ui.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.soldavex.model.Transaction;
import com.soldavex.util.SdkUtils;

class TransactionItemClickListener implements AdapterView.OnItemClickListener {
    final UserInfoFragment fragment;

    TransactionItemClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        //Copy to clipboard
        Transaction transaction = Transaction.getInstance().adapter.getTransaction(position);
        // Fields are joined with underscores in a fixed order: id, amount, response time, type;
        // e.g. id 123, amount 50000, time 10:05, type 2 gives 123_50000_10:05_2.
        String copiedContent = transaction.getTransactionId() + "_" + transaction.getAmount() + "_" + transaction.getResponseTime() + "_" + transaction.getType();
        ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "Transaction Info" is the clip's label; the copied text itself is plain.
        clipboard.setPrimaryClip(ClipData.newPlainText("Transaction Info", copiedContent));
        if (!SdkUtils.isVietnamese()) {
            SdkUtils.showToast(fragment.getActivity(), "Copied to clipboard.");
        } else {
            SdkUtils.showToast(fragment.getActivity(), "Đã sao chép.");
        }
    }
}
