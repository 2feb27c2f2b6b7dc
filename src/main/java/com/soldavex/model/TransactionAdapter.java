/*
 * Binds a list of Transaction objects to rows of the user transaction layout, one row per entry.
 * The list given to the constructor is kept in this class instead of being passed to ArrayAdapter.
 * As a result, getCount, getView and getTransaction all read this field, and the superclass's own
 * list stays empty. Row views are recycled through a TransactionViewHolder stored as each view's
 * tag.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class TransactionAdapter extends ArrayAdapter {
    private Activity activity;
    private ArrayList transactions = new ArrayList();

    public TransactionAdapter(Activity activity, ArrayList transactions) {
        // No list is passed to the superclass. The simple_list_item_1 layout is never inflated,
        // because getView builds its own rows.
        super(activity, android.R.layout.simple_list_item_1);
        this.activity = activity;
        this.transactions = transactions;
    }

    public Transaction getTransaction(int position) {
        return (Transaction) transactions.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return transactions != null ? transactions.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionViewHolder viewHolder = null;

        // A new row is inflated only when there is no view to reuse. Its four TextViews are looked
        // up once and cached in the holder, so a reused row skips the findViewById calls.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(SdkUtils.getResourceId(activity, "layout_ingame_user_transaction_layout"), parent, false);
            viewHolder = new TransactionViewHolder();
            viewHolder.transactionId = (TextView) convertView.findViewById(SdkUtils.getResourceId(activity, "id_userTransaction_transactionId"));
            viewHolder.transactionType = (TextView) convertView.findViewById(SdkUtils.getResourceId(activity, "id_userTransaction_transactionType"));
            viewHolder.responseTime = (TextView) convertView.findViewById(SdkUtils.getResourceId(activity, "id_userTransaction_responseTime"));
            viewHolder.amount = (TextView) convertView.findViewById(SdkUtils.getResourceId(activity, "id_userTransaction_amount"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TransactionViewHolder) convertView.getTag();
        }

        Transaction transaction = (Transaction) transactions.get(position);
        // A null entry leaves a reused view showing the text of whichever row it held before.
        if (transaction != null) {
            viewHolder.transactionId.setText(transaction.getTransactionId());
            viewHolder.transactionId.setTag("TransactionId");
            viewHolder.transactionType.setText(transaction.getType());
            viewHolder.transactionType.setTag("TransactionType");
            viewHolder.responseTime.setText(transaction.getResponseTime());
            viewHolder.responseTime.setTag("ResponseTime");
            viewHolder.amount.setText(transaction.getAmount());
            viewHolder.amount.setTag("Amount");
        }

        return convertView;
    }

    static class TransactionViewHolder {
        TextView transactionId;
        TextView transactionType;
        TextView responseTime;
        TextView amount;
    }
}
