/*
 * Click handler for the friend list's send button: it gathers the ids of the fragment's selected
 * friends in selection order and passes them to FacebookManager.inviteFriends with a null first
 * argument.
 */
package com.soldavex.ui.Fragments;

import android.view.View;

import com.soldavex.social.FacebookManager;

import java.util.ArrayList;
import java.util.List;

class FriendItemClickListener implements
		View.OnClickListener {
	final FriendListFragment fragment;

	FriendItemClickListener(FriendListFragment friendListFragment) {
		this.fragment = friendListFragment;
	}

	@Override
	public void onClick(View view) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < fragment.selectedFriends.size(); i++) {
			ids.add(fragment.selectedFriends.get(i).getId());
		}
		FacebookManager.getInstance().inviteFriends(null, ids);
	}

}
