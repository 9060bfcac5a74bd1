/*
 * Placeholder BannerAdItem that wraps a plain View with a null ad; its showAd and onClickAd hooks
 * do nothing.
 */
package com.cyrelix.syvelin.androidsdk;

import android.view.View;

final class BannerChildAd extends BannerAdItem {
	final BannerViewBuilder builder;

	BannerChildAd(BannerViewBuilder builder, SyveLinBanner banner, View adView) {
		super(banner, null, adView);
		this.builder = builder;
	}

	@Override
	final void showAd() {
	}

	@Override
	final void onClickAd() {
	}
}
