package com.tellerio.yizhengtong.net;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the social security pages inside the WebView.
 */
public class SScardWVClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
