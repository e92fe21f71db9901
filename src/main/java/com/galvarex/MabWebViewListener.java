package com.galvarex;

/**
 * Told by MabWebView when its page has loaded and when it has been closed. The engine hands one in.
 */
public interface MabWebViewListener
{
	public void OnReady();

	public void OnClosed();
}
