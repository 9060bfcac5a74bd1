package com.jm.co.shallwead.sdk;

/**
 * Told by the banner how its shows end: true after each ad shown, false after ten failed shows in
 * a row.
 */
public interface ShallWeAdBannerListener {
	void onShowBannerResult(boolean succeeded);
}
