/*
 * Lists friends with a name, an avatar loaded through Volley's ImageLoader and a checkbox.
 * Checkbox state lives in the static checkedStates list, shared with FriendCheckSyncTask and
 * FriendRowClickListener. The constructor records itself as the static instance and, for a
 * non-empty list, builds the flags immediately. Each row's click listener then toggles its flag
 * together with the fragment's selection.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.soldavex.manager.VolleyHolder;
import com.soldavex.social.Friend;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class FriendListAdapter extends ArrayAdapter {

    private static FriendListAdapter instance;
    private Activity activity;
    ArrayList friends = new ArrayList();

    /**
     * Indexed by row position. Because it is static, it holds the flags of whichever adapter was
     * most recently built with friends.
     */
    static ArrayList checkedStates;

    public FriendListAdapter(Activity activity, ArrayList friends) {
        // The ArrayAdapter's own list stays empty; getCount and getView read friends instead.
        super(activity, android.R.layout.simple_list_item_1);
        this.activity = activity;
        this.friends = friends;
        instance = this;

        // With no friends the flag list is not rebuilt, so it keeps whatever an earlier adapter
        // left, or null if none was ever built.
        if (friends.size() > 0) {
            checkedStates = new ArrayList();
            syncCheckedStates(friends);
        }
    }

    private void syncCheckedStates(ArrayList friends) {
        // Flags are filled on the calling (UI) thread, which alone reads and changes them, so
        // every row is drawn with its flag.
        new FriendCheckSyncTask(this, friends).run();
    }

    @Override
    public int getCount() {
        return friends != null ? friends.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = activity.getLayoutInflater().inflate(
                SdkUtils.getResourceId(activity, "layout_ingame_friendlist_row"), null);

        TextView friendName = (TextView) rowView.findViewById(SdkUtils.getResourceId(
                activity, "id_id_username"));

        friendName.setText(((Friend) friends.get(position)).getUsername());

        NetworkImageView networkImageView = (NetworkImageView) rowView
                .findViewById(SdkUtils.getResourceId(activity, "id_icon"));

        networkImageView.setImageUrl(((Friend) friends.get(position)).getIconUrl(),
                VolleyHolder.getImageLoader());

        CheckBox chkBox = (CheckBox) rowView.findViewById(SdkUtils.getResourceId(activity,
                "id_checkbox"));

        // A position without a flag is left unchecked.
        if (position < checkedStates.size())
            chkBox.setChecked((Boolean) checkedStates.get(position));


        // Rows are inflated fresh on every call, so each one gets a listener bound to its own
        // position and checkbox.
        rowView.setOnClickListener(new FriendRowClickListener(this, position, chkBox));

        return rowView;
    }
}
