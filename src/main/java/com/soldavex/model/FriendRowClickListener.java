/*
 * Toggles one friend row. It flips the shared flag at its position, mirrors the new state on the
 * row's checkbox, and adds or removes the friend's username in FriendListFragment's selection, so
 * the flags and the fragment's selection change together.
 */
package com.soldavex.model;

import android.view.View;
import android.widget.CheckBox;

import com.soldavex.social.Friend;
import com.soldavex.ui.Fragments.FriendListFragment;

class FriendRowClickListener implements View.OnClickListener {
    final FriendListAdapter adapter;
    final int position;
    final CheckBox checkBox;

    FriendRowClickListener(FriendListAdapter friendListAdapter, int position, CheckBox checkBox) {
        this.adapter = friendListAdapter;
        this.position = position;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // Reading the flag needs an entry at this position in checkedStates.
        if ((Boolean) FriendListAdapter.checkedStates.get(position)) {
            checkBox.setChecked(false);
            FriendListAdapter.checkedStates.set(position, false);
            FriendListFragment.getInstance().deselectFriend(
                    ((Friend) adapter.friends.get(position)).getUsername());
        } else {
            checkBox.setChecked(true);
            FriendListAdapter.checkedStates.set(position, true);
            FriendListFragment.getInstance().selectFriend(
                    ((Friend) adapter.friends.get(position)).getUsername());
        }
    }
}
