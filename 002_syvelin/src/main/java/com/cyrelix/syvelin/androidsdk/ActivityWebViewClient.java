/*
 * Hands every URL the WebView is about to load to the activity; a true result keeps the WebView
 * from loading it.
 */
package com.cyrelix.syvelin.androidsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ActivityWebViewClient extends WebViewClient {
	final SyveLinActivity activity;

	ActivityWebViewClient(SyveLinActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return activity.shouldOverrideUrlLoading(url);
	}
}
