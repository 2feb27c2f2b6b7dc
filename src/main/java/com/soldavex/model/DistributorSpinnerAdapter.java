/*
 * Backs a spinner of card distributors. The closed spinner shows only the name, and each dropdown
 * row adds a logo found by resource name. The items list is handed to ArrayAdapter and is also
 * what getCount and both view methods read.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * Spinner over card distributors held as QueryParams, where name is the display name and value
 * the code used to find a logo.
 */
public class DistributorSpinnerAdapter extends ArrayAdapter {

    private ArrayList items = new ArrayList();
    private Activity activity;

    public DistributorSpinnerAdapter(Activity activity, ArrayList items) {
        super(activity, SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_layout"), items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is ignored.
        View rowView = activity.getLayoutInflater().inflate(
                SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_layout"), null);

        TextView txtView = (TextView) rowView.findViewById(SdkUtils.getResourceId(activity,
                "id_text"));

        txtView.setText(((QueryParams) items.get(position)).getName());
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rowView = activity.getLayoutInflater().inflate(
                SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_dropdown_layout"), null);

        TextView txtView = (TextView) rowView.findViewById(SdkUtils.getResourceId(activity,
                "id_text"));

        ImageView distributorLogo = (ImageView) rowView
                .findViewById(SdkUtils.getResourceId(getContext(), "id_distributor_logo"));

        txtView.setText(((QueryParams) items.get(position)).getName());

        // The drawable is looked up by name as drawable_ingame_<value>_logo, so a value of "abc"
        // asks for drawable_ingame_abc_logo.
        int logoId = SdkUtils.getResourceId(activity,
                "drawable_ingame_" +
                ((QueryParams) items.get(position)).getValue() + "_logo");

        // Only a lookup result above zero is used as the drawable. Otherwise the logo view is
        // removed from the layout, and the row shows the name alone.
        if (logoId > 0)
            distributorLogo.setImageDrawable(activity.getResources().getDrawable(logoId));
        else
            distributorLogo.setVisibility(View.GONE);


        return rowView;
    }

}
