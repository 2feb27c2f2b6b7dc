/*
 * Runs a bank payment in two tabs: tab1 lists the bank packages and tab2 holds a web view for the
 * bank's page. Tapping a row sends that package's amount to paymentBank and hides the list.
 * loadBankPage, given JSON with url and trans_ref, records the reference, shows tab2 and loads the
 * URL. The public paymentStarted flag, which the payment dialog's listeners also set, decides in
 * onResume whether the list comes back. A static instance lets those listeners reach the fragment.
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.soldavex.Listener.SdkResponseHandler;
import com.soldavex.manager.GameSdkApi;
import com.soldavex.model.AccountInfo;
import com.soldavex.model.CardListAdapter;
import com.soldavex.model.PaymentConfig;
import com.soldavex.model.QueryParams;
import com.soldavex.util.SdkUtils;

public class BankPaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener 
{
	/**
	 * Every constructor call overwrites this field, and getInstance creates an instance only when
	 * the field is null. Callers of getInstance therefore get the most recently constructed
	 * fragment.
	 */
	private static BankPaymentFragment instance;
		
	// data
	private static final String TAG = BankPaymentFragment.class.getSimpleName();	
	/**
	 * A raw list from PaymentConfig; initData inserts a prompt item at index 0.
	 */
	private ArrayList bankTypes;
	/**
	 * Holds AccountInfo items; onItemClick casts rows to that type, and the same list backs the
	 * adapter.
	 */
	private ArrayList banks;
	private QueryParams bankTypeItem;
	private CardListAdapter bankAdapter;
	private SdkResponseHandler requestListener;
	
	// view
	private TextView captionView;
	private ListView bankList;
	private LinearLayout tab1;
	private LinearLayout tab2;
	WebView webView;
	/**
	 * True while a bank page is in progress. initViews and the dialog's submit and cancel buttons
	 * clear it; loadBankPage and cancelling the dialog set it.
	 */
	public boolean paymentStarted = false;
	/**
	 * Cleared on each loadBankPage call and set to true by the web view client's onPageFinished.
	 */
	public boolean pageLoaded = false;
	/**
	 * Empty until loadBankPage reads trans_ref from the JSON.
	 */
	public String transRef = "";

	public BankPaymentFragment() 
	{
		super();
		instance = this;
	}
	
	public static BankPaymentFragment getInstance()
	{
		if (instance == null)
		{
			instance = new BankPaymentFragment();
		}
		
		return instance;
	}
	
	/**
	 * Needs a url key. Without one, getString throws JSONException before anything else runs, so
	 * the trace is printed and transRef, the tabs and the flags all stay unchanged.
	 */
	public void loadBankPage(JSONObject bankInfo)
	{
		try 
		{
			String bankPageUrl = bankInfo.getString("url");
			transRef = SdkUtils.getJsonString(bankInfo, "trans_ref");
			tab2.setVisibility(View.VISIBLE);
			paymentStarted = true;
			webView.loadUrl(bankPageUrl);
			// loadUrl only starts an asynchronous load, so clearing the flag after it still comes
			// before onPageFinished sets it again.
			pageLoaded = false;
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void initData() 
	{
		bankTypeItem = new QueryParams();
		// Prompt item inserted at index 0 of bankTypes. Its text is stored through setName.
		bankTypeItem.setName(SdkUtils.isVietnamese() ? "[Chọn loại ngân hàng...]" : "[Choose type of bank...]");
		bankTypes = PaymentConfig.getInstance().getBankTypes();
		bankTypes.add(0, bankTypeItem);
		banks = PaymentConfig.getInstance().getBankPackages();
		// This one handler serves every paymentBank request made from this fragment.
		requestListener = new SdkResponseHandler();
	}

	@Override
	protected void initViews() 
	{
		// Each view setup starts in the list state, so onResume shows tab1 until a payment begins.
		paymentStarted = false;
		tab1 = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_tab1"));
		tab2 = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_tab2"));
		// The web tab stays hidden until loadBankPage shows it.
		tab2.setVisibility(View.GONE);
		webView = (WebView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_view"));
		// Bank pages run with JavaScript enabled, and BankPaymentWebViewClient handles every
		// navigation, error and page event.
		webView.getSettings().setJavaScriptEnabled(true);		
		BankPaymentWebViewClient client = new BankPaymentWebViewClient(this);
		webView.setWebViewClient(client);	
		
		captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
		captionView.setVisibility(View.VISIBLE);
		String bankTitle = SdkUtils.isVietnamese() ? "Thanh toán qua ngân hàng" : "Payment via Bank";
		captionView.setText(bankTitle);
		
		bankList = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_packages"));		
		bankAdapter = new CardListAdapter(getActivity(), banks);
		bankList.setAdapter(bankAdapter);
		bankList.setOnItemClickListener(this);
		// The caption and the list share one params object. On tablets both get 200dp side
		// margins, otherwise the margins stay at zero.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (SdkUtils.isTablet(getActivity()))
		{
			layoutParams.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0, SdkUtils.dpToPx(getActivity(), 200), 0);
		}
		// tab1 gets 20dp side padding in portrait and 70dp otherwise, with 10dp top and 3dp bottom
		// in both cases.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			tab1.setPadding(SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 10), SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 3));
		}
		else
		{
			tab1.setPadding(SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 10), SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 3));
		}
		captionView.setLayoutParams(layoutParams);
		bankList.setLayoutParams(layoutParams);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The layout is inflated with a null parent, so the root XML element's layout attributes
		// are not applied.
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_bank_payment_layout"), null);			
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The amount from getAmount() is what paymentBank receives for the chosen row.
		AccountInfo bankItem = (AccountInfo) banks.get(position);
		String amount = bankItem.getAmount();
		GameSdkApi.getInstance().paymentBank(amount, requestListener.getSuccessListener(), requestListener.getTimeoutErrorListener());
		// The list is hidden at once, but tab2 appears only when loadBankPage runs, so in between
		// only the progress message is shown.
		tab1.setVisibility(View.GONE);		
		String waiting = SdkUtils.isVietnamese() ?  "Đang kết nối tới máy chủ... " :  "Connecting to the server... ";
		SdkUtils.showProgressMessage(getActivity(), waiting);		
	}
	
	@Override
	public void onResume() 
	{
		// The list comes back only when no payment is in progress, for example after the dialog's
		// cancel or submit button cleared the flag. A dialog cancel sets the flag to true, so the
		// tabs stay as they were.
		if (!paymentStarted)
		{
			tab1.setVisibility(View.VISIBLE);
			tab2.setVisibility(View.GONE);
		}	
		
		super.onResume();
	}
}
