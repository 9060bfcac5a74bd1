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

	ToastRunnable(String text) {
		message = text;
		duration = 0;
	}
}
