/*
 * Lets an HTML banner's WebView tell its owning banner when the page has loaded, and keeps link
 * clicks inside that WebView.
 */
package com.cyrelix.syvelin.androidsdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrelix.syvelin.log.Logger;

final class BannerWebViewClient extends WebViewClient {
	final HtmlBannerView banner;
	
	BannerWebViewClient(HtmlBannerView banner) {
		super();
		this.banner = banner;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.info("Banner WebView onPageFinished " + view.getContentHeight());		
		this.banner.banner.animateAdSwap();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
	     // Loading the URL here and returning true keeps navigation inside this WebView instead of
	     // handing it to another app.
	     view.loadUrl(url);
	     return true;
	}
}
