package com.cyrelix.syvelin.log;

import android.util.Log;

import com.cyrelix.syvelin.net.NetService;

/**
 * The SDK's log. Errors always reach the Android log; the trace levels (debug, info, log,
 * logMessage) are written only for the apps NetService.init marks as whitelisted.
 */
public final class Logger {
	private static final String TAG = "SyveLin";

	public static void debug(String message) {
		if (NetService.isWhitelisted()) {
			Log.d(TAG, message);
		}
	}

	public static void info(String message) {
		if (NetService.isWhitelisted()) {
			Log.i(TAG, message);
		}
	}

	public static void log(String message) {
		if (NetService.isWhitelisted()) {
			Log.v(TAG, message);
		}
	}

	public static void logMessage(String message) {
		log(message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(Throwable error) {
		Log.e(TAG, ExceptionFormatter.format(error));
	}

	public static void error(Throwable error, String message) {
		Log.e(TAG, message + ": " + ExceptionFormatter.format(error));
	}

	public static void logError(Throwable error) {
		error(error);
	}

	public static void logException(Throwable error) {
		error(error);
	}
}
