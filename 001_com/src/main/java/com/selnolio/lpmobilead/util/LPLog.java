package com.selnolio.lpmobilead.util;

import android.util.Log;

/**
 * SDK log. Errors always go out; verbose lines only in debug mode (LPSession.setDebugMode).
 */
public class LPLog {
	private static final String TAG = "LPMobileAd";

	public static boolean DEBUG = false;

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void v(String msg) {
		if (DEBUG)
			Log.v(TAG, msg);
	}
}
