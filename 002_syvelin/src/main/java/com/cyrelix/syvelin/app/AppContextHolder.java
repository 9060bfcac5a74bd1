package com.cyrelix.syvelin.app;

import android.os.Handler;
import android.os.Looper;

import com.cyrelix.syvelin.net.ContextProvider;

/**
 * The one handler of the main thread and the one context provider (set by NetService.init).
 */
public final class AppContextHolder {
	private static Handler mainHandler = null;
	private static ContextProvider contextProvider = null;

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static void setContextProvider(ContextProvider provider) {
		contextProvider = provider;
	}

	public static ContextProvider getInstance() {
		return contextProvider;
	}
}
