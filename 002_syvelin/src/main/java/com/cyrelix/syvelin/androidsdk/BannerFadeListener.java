package com.cyrelix.syvelin.androidsdk;

import android.view.animation.Animation;

/**
 * Listens to the banner's fade. When it ends, the default ad is removed by posting
 * BannerViewRemover, since a view can't be removed from inside the animation callback.
 */
final class BannerFadeListener implements Animation.AnimationListener {
	final BannerViewBuilder builder;

	BannerFadeListener(BannerViewBuilder builder) {
		this.builder = builder;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		builder.bannerTask.banner.post(new BannerViewRemover(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
