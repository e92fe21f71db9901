/*
 * Shows a page in a sliding panel: a full-size WebView, a square button in the top-left corner
 * that reloads the page, and a centred spinner shown while a load is in progress. The constructor
 * starts loading at once. The WebViewClient callbacks record the outcome in ready and offline, and
 * load() uses those flags to decide whether to fetch again. hide(), which the back button also
 * calls, marks the view as shown and tells the listener it closed.
 */
package com.galvarex;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvarex.MabCore.R;

public class MabWebView extends MabSlidingView
{
	// general
	String url = null;
	String fallbackUrl = null;
	
	private WebView webView = null;
	ProgressBar progressBar = null;
	MabWebViewListener listener = null;
	
	boolean offline = false;
	boolean ready = false;
	private boolean shown = false;
	
	// private class for handling page load progress
	private class MabWebViewClient extends WebViewClient
	{
		/**
		 * ready is never cleared after this, so once any page has finished loading, load() reloads
		 * only when an error has set offline.
		 */
		public void onPageFinished(WebView in_webView, String in_url)
		{
			ready = true;
			listener.OnReady();
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		public void onReceivedError(WebView in_webView, int in_errorcode, String in_description, String in_failingUrl)
		{
			offline = true;
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	// class to reload the WebView on button press
	private class MabWebViewReloadListener implements OnClickListener
	{
		public void onClick(View in_view)
		{
			reload();
		}
	};
	
	public MabWebView(String in_url, String in_fallback_url, MabWebViewListener in_listener)
	{
		MabActivity activity = MabActivity.getInstance();
		
		MabLog.msg("Create new WebView");
		listener = in_listener;
		
		// create WebView
		webView = new WebView(activity);
		webView.setWebViewClient(new MabWebViewClient());
		webView.setBackgroundColor(Color.BLACK);
		
		RelativeLayout.LayoutParams windowParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(webView, windowParams);
		
		// create reload button
		Button button = new Button(activity);
		button.setBackgroundResource(R.drawable.closeicon);
		button.setOnClickListener(new MabWebViewReloadListener());
		button.setPadding(2, 2, 2, 2);
		
		// put reload button in top left
		int size = (int)(50 * activity.getResources().getDisplayMetrics().density + 0.5f);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(button, closeParams);
		
		// create progress indicator
		progressBar = new ProgressBar(activity);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(progressBar, progressParams);
		
		// enable javascript
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
	 
		url = in_url;
		fallbackUrl = in_fallback_url;
		reload();
	}
	
	public void reload()
	{
		// Cleared before loading so that only an error from this new load can set it again; the
		// spinner stays visible until onPageFinished or onReceivedError hides it.
		offline = false;
		webView.loadUrl(url);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void load()
	{
		// Resetting shown makes wasShown() return false until the next hide().
		shown = false;
		if (!ready || offline)
		{
			reload();
		}
	}
	
	public void stopLoading()
	{
		webView.stopLoading();
	}
	
	public boolean isReady()
	{
		return ready;
	}
	
	public boolean isOffline()
	{
		return offline;
	}
	
	public boolean wasShown()
	{
		// True only after hide() has run since the last load() and the panel is no longer showing.
		return shown && (!isShowing());
	}
	
	// Back closes the web view.
	@Override
	protected void onBackPressed()
	{
		hide();
	}
	
	@Override
	public void hide()
	{
		// The listener is told before the superclass hides the panel.
		MabLog.msg("MabWeView close");
		shown = true;
		listener.OnClosed();
		super.hide();
	}
}
