/*
 * Live search on FriendListFragment: each keystroke rebuilds the visible list from filterFriends.
 */
package com.soldavex.ui.Fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.soldavex.model.FriendListAdapter;

/**
 * Refills the friend list with the friends whose name contains the typed text; empty text shows
 * every friend.
 */
class FriendSearchWatcher implements TextWatcher {
	final FriendListFragment fragment;

	FriendSearchWatcher(FriendListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.filteredFriends = fragment.filterFriends(s.toString());
		// A new adapter is made on every change rather than updating the old one. The fragment's
		// fields are replaced, so other code in it sees the filtered list.
		fragment.friendAdapter = new FriendListAdapter(fragment.getActivity(), fragment.filteredFriends);
		fragment.friendListView.setAdapter(fragment.friendAdapter);
	}
}
