/*
 * Shows saved account usernames, each row with a delete icon. On each bind, the username gets a
 * UserClickListener that logs in that account, and the icon gets a DeleteClickListener that asks
 * before removing it. Both listeners hold the row's position and reach the activity and the shared
 * response handler through this adapter's package fields.
 */
package com.soldavex.model;

import static com.soldavex.util.SdkUtils.getResourceId;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.Listener.SdkResponseHandler;

import java.util.ArrayList;

public class UserListAdapter extends ArrayAdapter {
    static final String TAG = UserListAdapter.class.getSimpleName();
    final Activity activity;
    /**
     * One handler is created per adapter and shared by every login started from its rows.
     */
    SdkResponseHandler listener;
    private ArrayList users;
    private final int deleteIconRes;

    public UserListAdapter(Activity activity, ArrayList accounts, int deleteIconResId) {
        super(activity, getResourceId(activity, "layout_ingame_user_text_layout"), accounts);
        this.activity = activity;
        this.users = accounts;
        this.deleteIconRes = deleteIconResId;
        this.listener = new SdkResponseHandler();
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(getResourceId(activity, "layout_ingame_user_text_layout"), null, true);
            viewHolder = new UserViewHolder();
            viewHolder.username = (TextView) convertView.findViewById(getResourceId(activity, "id_username"));
            viewHolder.deleteButton = (ImageView) convertView.findViewById(getResourceId(activity, "id_imgDelete"));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
        }

        // Entries are cast to CharSequence, so the list must hold the usernames as strings or
        // other text.
        viewHolder.username.setText((CharSequence) users.get(position));
        // Both listeners are replaced on every bind, so a recycled view always carries the
        // position it currently shows.
        viewHolder.username.setOnClickListener(new UserClickListener(this, position));

        viewHolder.deleteButton.setBackgroundResource(deleteIconRes);
        viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));

        return convertView;
    }

    static class UserViewHolder {
        TextView username;
        ImageView deleteButton;
    }

}
