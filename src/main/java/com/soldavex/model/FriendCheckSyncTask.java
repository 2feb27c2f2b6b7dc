/*
 * Fills the shared checkedStates list with one flag per friend, then sets the flags of friends
 * already selected in FriendListFragment, matching them by username.
 */
package com.soldavex.model;

import com.soldavex.social.Friend;
import com.soldavex.ui.Fragments.FriendListFragment;

import java.util.ArrayList;

class FriendCheckSyncTask implements Runnable {
    final FriendListAdapter adapter;
    final ArrayList friends;

    FriendCheckSyncTask(FriendListAdapter friendListAdapter, ArrayList friends) {
        this.adapter = friendListAdapter;
        this.friends = friends;
    }

    @Override
    public void run() {
        // Flags are appended to whatever the list already holds. The adapter creates a fresh list
        // just before running this.
        for (int i = 0; i < friends.size(); i++)
            FriendListAdapter.checkedStates.add(false);

        ArrayList list = FriendListFragment.getInstance().getSelectedFriends();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < friends.size(); j++) {
                if (((Friend) friends.get(j)).getUsername().equals(
                        ((Friend) list.get(i)).getUsername())) {

                    // A match past the end of the flag list ends the whole task, so later
                    // selections are left unmarked.
                    if(j >= FriendListAdapter.checkedStates.size())
                        return;

                    FriendListAdapter.checkedStates.set(j, true);
                }
            }
        }
    }
}
