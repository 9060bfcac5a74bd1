/*
 * Reads connectivity and display metrics through the provider that NetService.init stored in
 * AppContextHolder, so init must run before any method here.
 */
package com.cyrelix.syvelin.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.cyrelix.syvelin.app.AppContextHolder;

/**
 * The device's network state and display size.
 */
public final class NetworkUtil {
	// A connected network, of any kind.
	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null; the device then counts as offline.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getDisplayWidth() {
		return getMetrics().widthPixels;
	}

	public static int getDisplayHeight() {
		return getMetrics().heightPixels;
	}

	/**
	 * Display metrics in pixels, taken from the application context's resources.
	 */
	private static DisplayMetrics getMetrics() {
		return getContext().getResources().getDisplayMetrics();
	}

	private static Context getContext() {
		return AppContextHolder.getInstance().getContext();
	}
}
