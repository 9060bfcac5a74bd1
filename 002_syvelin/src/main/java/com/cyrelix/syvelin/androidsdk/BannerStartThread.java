package com.cyrelix.syvelin.androidsdk;

import com.cyrelix.syvelin.app.AppContextHolder;

final class BannerStartThread extends Thread {
	final SyveLinBanner banner;

	BannerStartThread(SyveLinBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		if (SyveLinBanner.pendingAd == null) {
			banner.currentAd = banner.pickNextAd();
		} else {
			// just switch over the preloaded ad
			banner.currentAd = SyveLinBanner.pendingAd;
		}
		// post the banner to the main handler
		AppContextHolder.getMainHandler().post(banner);
		// Posts the current ad first, then preloads the following one so the next start can skip
		// fetching.
		SyveLinBanner.pendingAd = banner.pickNextAd();
	}
}
