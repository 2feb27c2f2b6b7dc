/*
 * Builds a row or column of footer menu buttons from parallel lists of labels and drawable ids,
 * and can mark one of them as selected. setLabels and setIds must run before addButtons.
 * addButtons inflates one button per column, adds it to the given LinearLayout and keeps it in
 * order, so selectButton can address it by index.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class FooterMenu {
	private int columns = 4;
	private ArrayList labels = new ArrayList();
	private ArrayList ids = new ArrayList();
	private ArrayList buttons = new ArrayList();

	/**
	 * The id serves both as the view id and as the drawable shown in the button. Horizontal
	 * buttons are a quarter of the screen wide and a tenth high. Vertical ones swap those ratios
	 * and hide the label. On a 1080x1920 display, a horizontal button is 270 by 192.
	 */
	private View createButton(Activity activity, String label, int id,
			boolean vertical) {
		View buttonView = activity
				.getLayoutInflater()
				.inflate(
						SdkUtils.getResourceId(activity,
								"layout_ingame_footer_button_layout"),
						null);

		buttonView.setId(id);
		ImageView button = (ImageView) buttonView.findViewById(SdkUtils
				.getResourceId(activity, "id_menu_button"));
		button.setImageDrawable(activity.getResources().getDrawable(id));
		TextView textView = (TextView) buttonView.findViewById(SdkUtils
				.getResourceId(activity, "id_menu_button_text"));
		textView.setText(label);

		LinearLayout.LayoutParams params;

		if (!vertical)
			params = new LinearLayout.LayoutParams(
					SdkUtils.getDisplay(activity).getWidth() / columns,
					SdkUtils.getDisplay(activity).getHeight() / 10);
		else {
			textView.setVisibility(View.GONE);
			params = new LinearLayout.LayoutParams(
					SdkUtils.getDisplay(activity).getWidth() / 10,
					SdkUtils.getDisplay(activity).getHeight() / columns);
		}

		buttonView.setLayoutParams(params);

		return buttonView;
	}

	public ArrayList getButtons() {
		return buttons;
	}

	/**
	 * An index outside 0 to size-1 leaves every button unselected.
	 */
	public void selectButton(int selectedButton) {

		for (int i = 0; i < buttons.size(); i++) {
			if (i == selectedButton)
				((View) buttons.get(i)).setSelected(true);
			else
				((View) buttons.get(i)).setSelected(false);
		}
	}

	public void addButtons(Activity activity, int idLayout, boolean vertical) {
		LinearLayout lnLayout = (LinearLayout) activity.findViewById(idLayout);

		// Exactly columns (four) buttons are made, so labels and ids need at least four entries or
		// the get calls throw. Calling this again adds four more buttons to the buttons list.
		for (int i = 0; i < columns; i++) {
			View button = createButton(activity, (String) labels.get(i),
					((Integer) ids.get(i)).intValue(), vertical);
			buttons.add(button);
			lnLayout.addView(button);
		}

	}

	public void setLabels(ArrayList labels) {
		this.labels = labels;
	}

	public void setIds(ArrayList ids) {
		this.ids = ids;
	}
}
