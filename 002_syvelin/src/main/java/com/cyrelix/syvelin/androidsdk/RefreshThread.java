/*
 * Thread base whose requestStop sets the stopped flag and interrupts the thread.
 */
package com.cyrelix.syvelin.androidsdk;

class RefreshThread extends Thread {
	boolean stopped = false;

	public final void requestStop() {
		stopped = true;
		interrupt();
	}
}
