/*
 * Shows the Facebook friend list with a search field, and keeps a selection of friends whose names
 * are joined into a text view. Friends come from FacebookManager when the views are built.
 * Selection goes by exact name, with selectFriend and deselectFriend updating selectedFriends and
 * redrawing the joined names. A static instance, also reset in onCreateView, lets other code reach
 * the live fragment, and the send button hands the selection to FriendItemClickListener.
 */
package com.soldavex.ui.Fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavex.social.FacebookManager;
import com.soldavex.social.Friend;
import com.soldavex.model.FriendListAdapter;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGEditText;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FriendListFragment extends BaseFragment {
	ListView friendListView;

	FriendListAdapter friendAdapter;

	private ArrayList<Friend> allFriends = new ArrayList<Friend>();

	ArrayList<Friend> filteredFriends = new ArrayList<Friend>();
	/**
	 * Package-visible because FriendItemClickListener reads it directly when sending.
	 */
	ArrayList<Friend> selectedFriends = new ArrayList<Friend>();

	private static FriendListFragment instance;

	public static FriendListFragment getInstance() {
		if (instance == null) {
			instance = new FriendListFragment();
		}
		return instance;
	}

	private TextView selectedNamesView;

	/**
	 * Matches by name only, so two friends who share a name count as one selection; the loop stops
	 * at the first hit.
	 */
	private boolean isSelected(String name) {

		boolean result = false;

		for (int i = 0; i < selectedFriends.size(); i++) {

			if (selectedFriends.get(i).getName().contentEquals(name)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Tim kiem gan dung, so sanh tatca cac ky tu trong tu phai xuat hien trong
	 * ten!
	 */
	final ArrayList<Friend> filterFriends(String name) {
		// Case-insensitive substring match over every friend in list order; an empty query returns
		// the whole list.
		ArrayList<Friend> results = new ArrayList<Friend>();

		for (int i = 0; i < allFriends.size(); i++) {
			if (allFriends.get(i).getName().toLowerCase()
					.contains(name.toLowerCase())) {
				results.add(allFriends.get(i));
			}
		}

		return results;
	}

	/**
	 * Joins the selected names with ";" and leaves no trailing separator, so Ann, Bo and Cy give
	 * "Ann;Bo;Cy". An empty selection gives an empty string.
	 */
	private String joinSelectedNames() {
		String result = "";
		for (int i = 0; i < selectedFriends.size(); i++) {

			if (i < selectedFriends.size() - 1) {
				result += selectedFriends.get(i).getName() + ";";
			} else {
				result += selectedFriends.get(i).getName();
			}
		}
		return result;
	}

	/**
	 * Adds the first friend whose name equals name, unless a friend of that name is already
	 * selected, and then refreshes the names view. An unknown name changes nothing.
	 */
	public void selectFriend(String name) {

		if (!isSelected(name)) {

			for (int i = 0; i < allFriends.size(); i++) {

				if (allFriends.get(i).getName().equals(name)) {
					selectedFriends.add(allFriends.get(i));
					selectedNamesView.setText(joinSelectedNames());
					break;
				}
			}
		} else {
			return;
		}
	}

	@Override
	protected void loadData() {
		
	}

	/**
	 * Unlike selectFriend, this loop does not stop at the first match. Every friend in allFriends
	 * with that name is removed from the selection, and each removal redraws the names view.
	 */
	public void deselectFriend(String name) {

		if (isSelected(name)) {
			for (int i = 0; i < allFriends.size(); i++) {
				if (allFriends.get(i).getName().equals(name)) {
					selectedFriends.remove(allFriends.get(i));
					selectedNamesView.setText(joinSelectedNames());

				}
			}

		}

	}

	@Override
	protected void initViews() {

		// The adapter and all name lookups work on this list, so only friends present when the
		// views were built can be selected.
		allFriends = FacebookManager.getInstance().getFriends();
		
		friendListView = (ListView) rootView.findViewById(SdkUtils
				.getResourceId(context, "id_list"));
		friendAdapter = new FriendListAdapter(getActivity(), allFriends);

		friendListView.setAdapter(friendAdapter);

		IGEditText searchField = (IGEditText) rootView.findViewById(SdkUtils
				.getResourceId(context, "id_searchView1"));
		searchField.addTextChangedListener(new FriendSearchWatcher(this));

		selectedNamesView = (TextView) rootView.findViewById(SdkUtils
				.getResourceId(context, "id_edit_namelist"));
		selectedNamesView.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		selectedNamesView
				.setHint(!SdkUtils.isVietnamese() ? "Please pick who you want to send"
						: "Vui lòng chọn người bạn muốn chia sẻ");

		// In landscape, the display width less a tenth of itself and less 60 dp is split in half
		// for the send container, the list and the list container. For example, a 1000 px wide
		// display where 60 dp is 90 px gives 1000 − 100 − 90 = 810 px, so each gets 405 px.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int frLayoutWidth = SdkUtils.getDisplay(getActivity()).getWidth();
			frLayoutWidth = frLayoutWidth
					- (SdkUtils.getDisplay(getActivity()).getWidth() / 10)
					- (SdkUtils.dpToPx(getActivity(), 10 * 6));
			
			RelativeLayout rlButton = (RelativeLayout) rootView
					.findViewById(SdkUtils.getResourceId(
							context,
							"id_button_send_container"));
			
			LinearLayout rrvFriendList = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_friendlist_container"));
			
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					frLayoutWidth / 2, rlButton.getLayoutParams().height);
			
			// Only the send container gets a margin: 10 dp on its right side.
			layoutParams.setMargins(
					0,
					0,
					SdkUtils.dpToPx(getActivity(), 10),
					0);
			
			rlButton.setLayoutParams(layoutParams);
			
			
			LinearLayout.LayoutParams friendListParams = new LinearLayout.LayoutParams(frLayoutWidth / 2, friendListView.getLayoutParams().height);
			
			friendListView.setLayoutParams(friendListParams);
			
			LinearLayout.LayoutParams friendContainer = new LinearLayout.LayoutParams(frLayoutWidth / 2, rrvFriendList.getLayoutParams().height);
			
			rrvFriendList.setLayoutParams(friendContainer);
			

		}

		Button btnShare = (Button) rootView.findViewById(SdkUtils
				.getResourceId(context, "id_btn_share"));
		btnShare.setText(!SdkUtils.isVietnamese() ? "Send" : "Gửi");
		btnShare.setOnClickListener(new FriendItemClickListener(this));

	}

	public ArrayList<Friend> getSelectedFriends() {
		return selectedFriends;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				SdkUtils.getResourceId(getActivity(), "layout_ingame_friendlist_layout"),
				null);
		// Resetting the static reference here makes getInstance return the fragment whose views
		// exist, even if that fragment was created some other way.
		instance = this;
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rewrites the names view on return to the fragment, but only when something is selected,
		// so the hint stays visible otherwise.
		if (selectedFriends != null && selectedFriends.size() > 0) {
			selectedNamesView.setText(joinSelectedNames());
		}
	}
}
