/*
 * Shows one HTML banner ad in a WebView built from cached HTML, and reacts to a tap on it. The
 * constructor configures the WebView and loads the page. BannerWebViewClient then reports page
 * completion back to the owning banner. onClickAd chooses an action from the ad's link scheme. It
 * then, independently, queues ads that carry an install-check command for InstallCheckThread.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jm.co.shallwead.sdk.ExSDKManager;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.model.AdCommand;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.model.InstallCheckKind;

final class HtmlBannerView extends BannerAdItem {
	HtmlBannerView(SyveLinBanner banner, AdHeader adInfo) {
		// The WebView starts invisible. Any failure, including a bad cache entry that
		// loadHtmlBannerBytes deletes, is rethrown, so construction fails.
		super(banner, adInfo, new WebView(banner.getContext()));
		try {
			((WebView)adView).setWebViewClient(new BannerWebViewClient(this));
			
			((WebView)adView).setVisibility(View.INVISIBLE);
			((WebView)adView).clearCache(true);
			((WebView)adView).setDuplicateParentStateEnabled(true);
			((WebView)adView).setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			((WebView)adView).setBackgroundColor(Color.WHITE);
			((WebView)adView).setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);		
			((WebView)adView).getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			((WebView)adView).getSettings().setAppCacheEnabled(false);
			((WebView)adView).getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
			((WebView)adView).getSettings().setJavaScriptEnabled(true);
			((WebView)adView).getSettings().setAllowFileAccessFromFileURLs(false);
			((WebView)adView).getSettings().setAllowUniversalAccessFromFileURLs(false);
			
			// The cache directory is the base URL, so relative references in the HTML resolve
			// against cached files such as the banner images.
			String filePath = "file://"+ExSDKManager.getSyveLinCacheDir().getPath() + "/";
			byte[] htmlData = AdRepository.loadHtmlBannerBytes(adInfo.mAdKey);
			String html = new String(htmlData, "UTF-8");
			((WebView)adView).loadDataWithBaseURL(
			      filePath, html, "text/html", "UTF-8", null);
		} catch (Throwable exception) {
			throw sneakyThrow(exception);
		}
	}
	
	@Override
	final void releaseView() { 
		((WebView)adView).removeAllViews();
		((WebView)adView).destroy();
		super.releaseView();
	}
	
	@Override
	final void onClickAd() {
		if (adInfo.isTStoreAd ())
		{
			AdViewFlusher.registerContentView(this.adInfo.mAdKey, 20000);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("tstore://MULTI_DOWNLOAD/1/"+adInfo.mLinkURL.trim().substring(9).trim()+"/0/0/0/0/0CTXX"));
			banner.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}					
		else if (adInfo.isMarketAd ())
		{
			AdViewFlusher.registerContentView(this.adInfo.mAdKey, 20000);
			
			if(adInfo.mLinkURL.contains("details?id=")) {
				// Eleven is the length of "details?id=". A link ending in
				// "details?id=com.example.app" yields "com.example.app", and anything after the id
				// stays attached.
				String appId = adInfo.mLinkURL.substring(adInfo.mLinkURL.indexOf("details?id=") + 11);
				try {
					banner.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
				} catch (ActivityNotFoundException e) {
					banner.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(
										"https://play.google.com/store/apps/details?id=" + appId)));
				}
			}
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.mLinkURL));
				banner.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}			
		}
		else if (adInfo.mLinkURL.startsWith("run:")) {
			
			try {
				// A package that isn't installed yields a null intent. The resulting exception is
				// only logged, and the view is not registered because that call comes after the
				// launch.
				Intent intent = ((WebView)adView).getContext().
						getPackageManager().getLaunchIntentForPackage(adInfo.mLinkURL.substring(4));
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				((WebView)adView).getContext().startActivity(intent);
				
				AdViewFlusher.registerContentView(this.adInfo.mAdKey, 20000);
			} catch (Throwable exception) {
				Logger.error(exception);
			}

		}
		else if (adInfo.mLinkURL.startsWith("http://") || adInfo.mLinkURL.startsWith("https://")) {	
			SyveLin.openAdActivity(this.banner.getContext(), this.adInfo);
		}
				
		// Runs for every link type. Storing the ad lets InstallCheckThread later look for the
		// installed package.
		AdCommand command = adInfo.getCommand(InstallCheckKind.CheckInstall);
        if (command != null) {
        	Logger.info("Start Checking Install on 2 : " + adInfo.mDescription + " " + command.value);
        	
        	AdViewFlusher.registerContentView(
        					adInfo.mAdKey, 
        					3600011);
        	
        	InstallAdList.storeAd(adInfo);
        }		
	}

	@Override
	final void showAd() { }

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
