/*
 * Background thread that picks the next ad and stores it in the shared static pendingAd.
 */
package com.cyrelix.syvelin.androidsdk;

final class BannerCacheLoader extends Thread {
	final SyveLinBanner banner;

	BannerCacheLoader(SyveLinBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		SyveLinBanner.pendingAd = banner.pickNextAd();
	}
}
