/*
 * A WebView that refuses to go back when the previous history entry is the full-image ad page, so
 * back never returns to that page.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Context;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

final class AdWebView extends WebView {
	final SyveLinActivity activity;

	public final boolean canGoBack() {
		WebBackForwardList webViewList = activity.webView.copyBackForwardList();
		// The check needs an entry before the current one; at index 0 it falls through to the
		// normal check.
		if ((webViewList.getCurrentIndex() > 0)
				&& (webViewList
						.getItemAtIndex(webViewList.getCurrentIndex() - 1)
						.getUrl().compareTo("syvelin://FullImageAd") == 0))
			return false;
		return super.canGoBack();
	}

	AdWebView(SyveLinActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
}
