package com.cyrelix.syvelin.androidsdk;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	private String message;
	private int duration;

	/**
	 * Duration 0 is Toast.LENGTH_SHORT, and the toast is shown with the application context.
	 */
	public final void run() {
		Toast.makeText(SyveLin.getAppContext(), message, duration).show();
	}

	private ToastRunnable(String text) {
		message = text;
		duration = 0;
	}

	// Package-visible entry point to the private constructor; the byte is not used
	ToastRunnable(String text, byte unused) {
		this(text);
	}
}
