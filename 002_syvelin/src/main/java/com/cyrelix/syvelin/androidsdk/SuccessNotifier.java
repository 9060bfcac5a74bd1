/*
 * Calls the task's onSuccess and logs anything it throws instead of passing it on; AdRequestTask
 * posts it through its sender.
 */
package com.cyrelix.syvelin.androidsdk;

import com.cyrelix.syvelin.log.Logger;

final class SuccessNotifier implements Runnable {
	final AdRequestTask task;

	public final void run() {
		Logger.debug("*** JMMSender Success - Run On UI Thread");
		try {
			task.onSuccess();
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	SuccessNotifier(AdRequestTask task) {
		this.task = task;
	}
}
