/*
 * Shows two tabs: a list of other games from AppListManager and, when a giftcode URL is
 * configured, a WebView that loads the giftcode page with the SDK id appended. onCreateView
 * requests the app list from the SDK behind a progress dialog if the list is still empty, and
 * initViews then builds the adapter from whatever AppListManager holds at that point. Tab clicks
 * swap which content is visible, and the public needsGiftcodeReload flag lets other code ask for
 * the giftcode tab to open once the views are built. A lazily created static instance gives access
 * to the fragment.
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.model.AppListManager;
import com.soldavex.model.GameListAdapter;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class MoreGameFragment extends BaseFragment implements View.OnClickListener {
	private static MoreGameFragment instance;
	
	private LinearLayout gameTabContent, giftcodeContent;
	private LinearLayout moreGameTab, giftcodeTab;
	private LinearLayout tabContainer;
	public ListView gameListView;
	public GameListAdapter gameAdapter;
	private TextView captionView;
	private WebView giftcodeWebView;
	
	/**
	 * Checked once in initViews when a giftcode URL exists; if it is set, it is cleared and the
	 * giftcode tab is shown.
	 */
	public boolean needsGiftcodeReload = false;
	
	public static MoreGameFragment getInstance() {
		if (instance == null) {
			instance = new MoreGameFragment();
		}
		return instance;
	}
	
	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {
		
		captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(
				context, "id_tab_MoreGame_Caption"));
		captionView.setVisibility(View.VISIBLE);
		captionView
				.setText(!SdkUtils.isVietnamese() ? "More Games" : "Danh sách trò chơi");
		
		// captionView is reused. After this lookup it refers to the giftcode caption, and that is
		// the view given the layout params at the end of initViews.
		captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(
				context, "id_tab_Giftcode_Caption"));
		captionView.setVisibility(View.VISIBLE);
		captionView
				.setText(!SdkUtils.isVietnamese() ? "Giftcode - Guide" : "Giftcode - Hướng dẫn");
		
		tabContainer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_game_container"));
		
		gameTabContent = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_tab_GameContainer"));
		giftcodeContent = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_tab_GiftCodeContainer"));
		giftcodeContent.setEnabled(false);
		
		moreGameTab = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_tab_MoreGame"));
		giftcodeTab = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_tab_Giftcode"));
		
		moreGameTab.setSelected(true);
		moreGameTab.setOnClickListener(this);
		giftcodeTab.setOnClickListener(this);
		
		// When the giftcode page URL is empty the games tab stands alone
		// and takes the rounded background.
		String giftcodeUrl = SdkUtils.getGiftcodeUrl();
		if (giftcodeUrl.equals("")) {
			giftcodeContent.setVisibility(View.GONE);
			giftcodeTab.setVisibility(View.GONE);
			moreGameTab.setBackground(getActivity().getResources().getDrawable(SdkUtils.getResourceId(context, "drawable_ingame_rounded_button")));
		} else {
			giftcodeWebView = (WebView) rootView.findViewById(SdkUtils.getResourceId(context, "id_giftcode_view"));
			giftcodeWebView.getSettings().setDefaultFontSize(12);
			giftcodeWebView.getSettings().setSupportZoom(false);
			// For example, giftcodeUrl + "?device=" + the SDK id.
			giftcodeWebView.loadUrl(giftcodeUrl + "?device=" + SdkUtils.getSdkId());
			if (needsGiftcodeReload) {
				needsGiftcodeReload = false;
				showGiftcodeTab();
			}
		}
		
		ArrayList apps = AppListManager.getInstance().getApps();
		
		gameListView = (ListView) rootView.findViewById(SdkUtils
				.getResourceId(context, "id_list"));

		gameAdapter = new GameListAdapter(getActivity(), apps);
		gameAdapter.notifyDataSetChanged();

		gameListView.setAdapter(gameAdapter);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Tablets get 200 dp side margins on the caption and the list. Phones instead pad the tab
		// container: 20 dp per side with 65 dp at the bottom in portrait, or 70 dp per side with 3
		// dp at the bottom in landscape.
		if (SdkUtils.isTablet(getActivity())) {
			params.setMargins(
					SdkUtils.dpToPx(getActivity(), 200),
					0,
					SdkUtils.dpToPx(getActivity(), 200),
					0);
		} else {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				tabContainer.setPadding(
						SdkUtils.dpToPx(context, 20),
						SdkUtils.dpToPx(context, 10),
						SdkUtils.dpToPx(context, 20),
						SdkUtils.dpToPx(context, 65));
			} else {
				tabContainer.setPadding(
						SdkUtils.dpToPx(context, 70),
						SdkUtils.dpToPx(context, 10),
						SdkUtils.dpToPx(context, 70),
						SdkUtils.dpToPx(context, 3));
			}
		}
				
		captionView.setLayoutParams(params);
		gameListView.setLayoutParams(params);
	}
	
	/**
	 * Reloads the page only when the giftcode content was hidden, so clicking the tab while it is
	 * already showing does not reload it. It then hides the games content and moves the selection
	 * to the giftcode tab.
	 */
	public void showGiftcodeTab() {
		if (giftcodeContent.getVisibility() == View.GONE) {
			giftcodeWebView.reload();
		}
		
		gameTabContent.setVisibility(View.GONE);
		giftcodeContent.setVisibility(View.VISIBLE);
		
		moreGameTab.setSelected(false);
		giftcodeTab.setSelected(true);
		
		giftcodeWebView.refreshDrawableState();
	}
	
	@Override
	public void onClick(View v) {
		final int clickId = v.getId();
		// The games tab is handled inline, while the giftcode tab goes through showGiftcodeTab so
		// that it gets the reload check.
		if (clickId == SdkUtils.getResourceId(getActivity(),
				"id_tab_MoreGame")) {
			gameTabContent.setVisibility(View.VISIBLE);
			giftcodeContent.setVisibility(View.GONE);
			
			moreGameTab.setSelected(true);
			giftcodeTab.setSelected(false);
		} else if (clickId == SdkUtils.getResourceId(getActivity(),
				"id_tab_Giftcode")) {
			showGiftcodeTab();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				SdkUtils.getResourceId(getActivity(), "layout_ingame_game"),
				null);
		
		// Only an empty list triggers the getAdvertise request, so a list that is already loaded
		// is reused on later openings. The handler's app list and connection error listeners
		// receive the result.
		if (AppListManager.getInstance().getApps().size() == 0) {
			SdkResponseHandler listener = new SdkResponseHandler();
			
			GameSdkApi.getInstance().getAdvertise(listener.getAppListListener(), listener.getConnectionErrorListener());
			SdkUtils.showProgressDialog(getActivity());
		}
		
		return rootView;
	}
}
