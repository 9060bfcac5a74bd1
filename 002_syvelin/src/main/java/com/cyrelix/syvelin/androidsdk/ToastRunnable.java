package com.cyrelix.syvelin.androidsdk;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	private String message;
	private int duration;

	/**
	 * The toast is shown with the application context.
	 */
	public final void run() {
		Toast.makeText(SyveLin.getAppContext(), message, duration).show();
	}

	ToastRunnable(String text) {
		message = text;
		duration = Toast.LENGTH_SHORT;
	}
}
