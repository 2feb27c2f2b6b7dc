/*
 * Shows payment packages (AccountInfo) as list rows, each with its amount in a currency and its
 * value.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class CardListAdapter extends ArrayAdapter {

	private ArrayList cards = new ArrayList();
	private Activity activity;

	public CardListAdapter(Activity activity, ArrayList cards) {
		// The ArrayAdapter's own list stays empty; getCount and getView read cards instead.
		super(activity, android.R.layout.simple_list_item_1);
		this.activity = activity;
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return cards != null ? cards.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row, and convertView is ignored.
		View rowView = activity.getLayoutInflater().inflate(
				SdkUtils.getResourceId(activity, "layout_ingame_card_text_layout"), null);
		TextView txtView = (TextView) rowView.findViewById(SdkUtils.getResourceId(
				activity, "id_textMoney"));

		// Type 3 packages show the raw amount followed by USD. All others show the amount passed
		// through SdkUtils.formatNumber followed by VND.
		if (((AccountInfo) cards.get(position)).getType() == 3) {
			txtView.setText(((AccountInfo) cards.get(position)).getAmount()
					+ " USD");

		} else {
			txtView.setText(SdkUtils.formatNumber(((AccountInfo) cards
					.get(position)).getAmount())
					+ " VND");
		}

		txtView = (TextView) rowView.findViewById(SdkUtils.getResourceId(activity,
				"id_textValue"));

		// Shows the package's value.
		txtView.setText(((AccountInfo) cards.get(position)).getValue());
		
		return rowView;
	}

}
