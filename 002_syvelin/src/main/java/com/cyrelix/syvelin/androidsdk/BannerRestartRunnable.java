/*
 * Runs on the main thread when posted by BannerRefreshThread, and asks the banner to show its next
 * ad.
 */
package com.cyrelix.syvelin.androidsdk;

final class BannerRestartRunnable implements Runnable {
	final BannerRefreshThread timerTask;

	BannerRestartRunnable(BannerRefreshThread timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public final void run() {
		timerTask.banner.showNextAd();
	}
}
