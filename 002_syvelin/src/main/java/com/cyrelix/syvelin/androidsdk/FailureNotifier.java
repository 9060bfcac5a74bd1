/*
 * Calls the task's onFailure and logs anything it throws instead of passing it on; AdRequestTask
 * posts it through its sender.
 */
package com.cyrelix.syvelin.androidsdk;

import com.cyrelix.syvelin.log.Logger;

final class FailureNotifier implements Runnable {
	final AdRequestTask task;

	public final void run() {
		Logger.debug("*** JMMSender Failure - Run On UI Thread");
		try {
			task.onFailure();
		} catch (Throwable ex) {
			Logger.error(ex);
		}
	}

	FailureNotifier(AdRequestTask task) {
		this.task = task;
	}
}
