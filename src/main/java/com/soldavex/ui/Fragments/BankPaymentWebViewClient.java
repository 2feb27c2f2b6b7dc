/*
 * Watches the bank page web view for the payment fragment. It dismisses the SDK progress dialog
 * when a page finishes, when a fixed cancel address starts loading, or when a load error occurs.
 * In the last two cases it also replaces the page with a localized message. It marks the
 * fragment's pageLoaded flag and keeps every navigation inside the same web view.
 */
package com.soldavex.ui.Fragments;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldavex.util.SdkUtils;

class BankPaymentWebViewClient extends WebViewClient {	
	final BankPaymentFragment fragment;

	BankPaymentWebViewClient(BankPaymentFragment fragment)
	{
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		SdkUtils.dismissProgressDialog();
		fragment.pageLoaded = true;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
		// The match uses exact string equality, so the same address with a query appended or a
		// different ending does not match.
		if (url.equals("http://payment.example/"))
		{
			String text = SdkUtils.isVietnamese() ? "Quá trình thanh toán đã bị hủy bỏ.<br/>Vui lòng thực hiện thanh toán khác." : "The payment process was cancelled. Please try again.";
			// The <br/> in the Vietnamese message becomes a line break only because the text is
			// loaded as text/html.
			fragment.webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
			SdkUtils.dismissProgressDialog();
		}	
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	{
		System.out.println("BankPayment errorCode: " + errorCode + " - " + description);
		String text = SdkUtils.isVietnamese() ? "Không thể kết nối đến máy chủ.<br/>Vui lòng thử lại sau." : "Can not connect to server.<br/>Please try again.";
		fragment.webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
		SdkUtils.dismissProgressDialog();		
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
	{
		System.err.println("BankPayment SslError");
		// Passing the error to the superclass keeps WebViewClient's default handling, which
		// cancels the load; this method only adds the log line.
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
		// Every navigation loads in this same web view, so redirects also pass through
		// onPageStarted. The load is done here, so the web view is told not to load it again.
		view.loadUrl(url);
		return true;
	}	
}
