/*
 * Takes the default ad view out of the banner's adContainer and clears the field, so a second run
 * finds null and does nothing.
 */
package com.cyrelix.syvelin.androidsdk;

final class BannerViewRemover implements Runnable {
	final BannerFadeListener listener;

	BannerViewRemover(BannerFadeListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (listener.builder.bannerTask.banner.adLayout != null) {
			listener.builder.bannerTask.banner.adContainer.removeView(listener.builder.bannerTask.banner.adLayout);
			listener.builder.bannerTask.banner.adLayout = null;
		}
	}
}
