/*
 * Timed refresh for a banner: it waits out the rest of the display period, reports the view, then
 * posts the switch to the next ad.
 */
package com.cyrelix.syvelin.androidsdk;

import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.util.TimeUtil;

final class BannerRefreshThread extends RefreshThread {
	final SyveLinBanner banner;

	BannerRefreshThread(SyveLinBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		super.run();
		try {
			ArounderCache.startRefresh();
			if (!stopped) {
				AdHeader currentAd = banner.currentAd;
				// For example, with a timeout of 20000 and 5000 ms since the last show, it sleeps
				// 15000 ms; a negative value skips the sleep.
				int timeLeft = SyveLin.getReadTimeout() - (int) (TimeUtil.now() - banner.lastShowTime);
				if (timeLeft > 0) {
					Thread.sleep(timeLeft);
				}
				if (!stopped) {
					banner.reportAdView();
					// stopped is checked again because it may have been set during reportAdView.
					if (!stopped || !banner.wasVisible) {
						AppContextHolder.getMainHandler().post(new BannerRestartRunnable(this));
					}
				}
			}
		} catch (InterruptedException e) {
		} catch (Throwable t) {
			Logger.logError(t);
		}
	}
}
