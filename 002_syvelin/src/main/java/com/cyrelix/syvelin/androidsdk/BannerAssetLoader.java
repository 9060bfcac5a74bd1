/*
 * Worker thread that prepares a banner before it is shown. It requests each of the listed asset
 * drawables off the main thread and starts the ArounderCache refresh. It then posts a
 * BannerViewBuilder to the main handler, which builds the banner's views and shows the first ad.
 * The asset requests must come before that post, because the builder reads two of these same
 * paths.
 */
package com.cyrelix.syvelin.androidsdk;

import com.cyrelix.syvelin.app.AppContextHolder;

final class BannerAssetLoader extends Thread {
	final SyveLinBanner banner;

	BannerAssetLoader(SyveLinBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		banner.gc();
		// The same path list serves the banner, arounders, citynews, progress bar and toolbar
		// screens; adding a new asset image means adding its path here.
		banner.acquire_AssetDrawable("assets/syvelin/btn_banner_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/bg_defaultad.png");
		banner.acquire_AssetDrawable("assets/syvelin/arounders/bg_dialog.png");
		banner.acquire_AssetDrawable("assets/syvelin/arounders/bg_text_banner.png");
		banner.acquire_AssetDrawable("assets/syvelin/arounders/btn_close_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/arounders/btn_confirm_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/arounders/btn_confirm_p.png");
		banner.acquire_AssetDrawable("assets/syvelin/arounders/btn_show_detail_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/citynews/bg_init.png");
		banner.acquire_AssetDrawable("assets/syvelin/citynews/bg_green.png");
		banner.acquire_AssetDrawable("assets/syvelin/progressbar/progress_off.png");
		banner.acquire_AssetDrawable("assets/syvelin/progressbar/progress_on.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/bg_toolbar.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_app_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_app_p.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_back_d.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_back_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_back_p.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_cancel_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_cancel_p.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_closeimagead_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_closeimagead_p.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_exit_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_exit_p.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_forward_d.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_forward_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_forward_p.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_refresh_n.png");
		banner.acquire_AssetDrawable("assets/syvelin/toolbar/btn_refresh_p.png");
		ArounderCache.startRefresh();
		// Views may only be touched on the UI thread, so the layout work is posted to the main
		// handler instead of running on this thread.
		AppContextHolder.getMainHandler().post(new BannerViewBuilder(this));
	}
}
