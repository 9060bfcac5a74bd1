/*
 * Runs on the UI thread after BannerAssetLoader and builds the banner's view tree. It adds a
 * background image, then a centered LinearLayout holding adContainer, a FrameLayout of ad width by
 * ad height. It sets up the fade-in and fade-out animations that the banner keeps in fields. It
 * puts the default ad, a placeholder child ad and a clickable overlay into adContainer. Success or
 * failure is recorded in wellConstructed, and showNextAd is always called at the end.
 */
package com.cyrelix.syvelin.androidsdk;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.syvelin.view.CanvasView;
import com.cyrelix.syvelin.log.Logger;

final class BannerViewBuilder implements Runnable {
	final BannerAssetLoader bannerTask;

	BannerViewBuilder(BannerAssetLoader bannerTask) {
		this.bannerTask = bannerTask;
	}

	@Override
	public final void run() {
		try {
			// create a new ImageView to work as the background
			ImageView backgroundView = new ImageView(bannerTask.banner.getContext());
			// Stretched with FIT_XY across the full width at the ad height, so the image fills the
			// whole strip whatever the screen width.
			backgroundView.setImageDrawable(Manager_Image.acquire_AssetDrawable(bannerTask.banner, "assets/syvelin/btn_banner_n.png"));
			backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
			bannerTask.banner.addView(backgroundView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, bannerTask.banner.getAdHeight()));

			// centered container holding the ad frame
			bannerTask.banner.centerContainer = new LinearLayout(bannerTask.banner.getContext());
			bannerTask.banner.centerContainer.setGravity(Gravity.CENTER);
			// Added after the background, so this container draws on top of it.
			bannerTask.banner.addView(bannerTask.banner.centerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, bannerTask.banner.getAdHeight()));

			// a FrameLayout holding the click view, the default ad and the ad views
			bannerTask.banner.adContainer = new FrameLayout(bannerTask.banner.getContext());
			bannerTask.banner.centerContainer.addView(bannerTask.banner.adContainer, new FrameLayout.LayoutParams(bannerTask.banner.getAdWidth(), bannerTask.banner.getAdHeight()));

			// configure the animations
			bannerTask.banner.fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
			// Fade-in goes from 0.3 to 1.0 alpha over 250 ms, slowing at the end; fill before and
			// after keep the alpha fixed outside the run.
			bannerTask
					.banner
					.fadeInAnimation
					.setInterpolator(new DecelerateInterpolator());
			bannerTask.banner.fadeInAnimation.setDuration(250);
			bannerTask.banner.fadeInAnimation.setFillBefore(true);
			bannerTask.banner.fadeInAnimation.setFillAfter(true);
			// Only the fade-in gets a listener; the fade-out ends with no callback.
			bannerTask.banner.fadeInAnimation.setAnimationListener(new BannerFadeListener(this));

			// Fade-out goes to full transparency in 100 ms, speeding up, and stays hidden because
			// fill after is set.
			bannerTask.banner.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			bannerTask.banner.fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
			bannerTask.banner.fadeOutAnimation.setDuration(100);
			bannerTask.banner.fadeOutAnimation.setFillBefore(true);
			bannerTask.banner.fadeOutAnimation.setFillAfter(true);

			// transparent view in the adContainer that passes clicks to the banner
			View clickView = new View(bannerTask.banner.getContext());
			clickView.setClickable(true);
			clickView.setOnClickListener(bannerTask.banner);
			clickView.setBackgroundColor(Color.TRANSPARENT);
			// The overlay is added first, but the inserts at indexes 0 and 1 below push it to the
			// end: the final order is adLayout, child ad, overlay, so the overlay draws last and
			// takes every tap.
			bannerTask.banner.adContainer.addView(clickView, new FrameLayout.LayoutParams(bannerTask.banner.getAdWidth(), bannerTask.banner.getAdHeight()));

			// create the default ad view
			bannerTask.banner.adLayout = new CanvasView(bannerTask.banner.getContext(), 640, 100);
			// The default ad shown until a real ad replaces it; BannerViewRemover later takes it
			// out.
			bannerTask.banner.adLayout.setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(bannerTask.banner, "assets/syvelin/bg_defaultad.png"));

			TextView versionLabel = bannerTask.banner.adLayout.addText("Ver.13", 13, 220, 0, 380, 90);
			versionLabel.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			versionLabel.setTextColor(Color.BLACK);

			bannerTask.banner.adContainer.addView(bannerTask.banner.adLayout, 0, new FrameLayout.LayoutParams(bannerTask.banner.getAdWidth(), bannerTask.banner.getAdHeight()));

			// The slot at the current index gets a placeholder so adViews is not empty for that
			// index when showNextAd runs.
			bannerTask.banner.adViews[bannerTask.banner.getCurrentIndex()] = new BannerChildAd(this, bannerTask.banner, new View(bannerTask.banner.getContext()));
			bannerTask.banner.adContainer.addView(bannerTask.banner.adViews[bannerTask.banner.getCurrentIndex()].adView, 1, new FrameLayout.LayoutParams(bannerTask.banner.getAdWidth(), bannerTask.banner.getAdHeight()));

			// Logged before the assignment, so the log shows the previous value of the flag.
			Logger.log(" Well Construct " + bannerTask.banner.wellConstructed);
			bannerTask.banner.wellConstructed = true;
		} catch (Throwable e) {
			Logger.logError(e);
			bannerTask.banner.wellConstructed = false;
		} finally {
			// Runs even when building failed; wellConstructed tells showNextAd whether these views
			// exist.
			bannerTask.banner.showNextAd();
		}
	}
}
