/*
 * Runs one protocol message as a background request: it stamps the message with device and app
 * identifiers, sends it through Network up to the inherited retry count, and reports the outcome.
 * When the inherited sender is set, the success or failure callback is posted through it, wrapped
 * in SuccessNotifier or FailureNotifier. Otherwise the callback runs on the request's own thread.
 * Any exception from the send loop is logged, ends the attempts and leaves the outcome as failure.
 */
package com.cyrelix.syvelin.androidsdk;

import com.cyrelix.syvelin.log.ExceptionFormatter;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.net.Network;
import com.cyrelix.syvelin.net.RequestThread;
import com.cyrelix.syvelin.system.NetworkUtil;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

final class AdRequestTask extends RequestThread {
	/**
	 * Copies the last known country code, a fixed jar version, the app key and the device index
	 * into the request. AdSession.release sits in finally, so it runs after getInstance even when
	 * one of these reads throws.
	 */
	static void fillDeviceInfo(BaseMessage request) {
		AdSession session = null;
		try {
			session = AdSession.getInstance();

			request.Call_ZZ_CountryISO = session.mDevice_Local.mLastKnownCountryISO;
			request.Call_ZZ_JarVersion = 13;
			request.Call_ZZ_AppKey = SyveLin.getAppKey();
			request.Call_ZZ_DeviceIDX = session.mDevice_Local.mDeviceIDX;
		} finally {
			AdSession.release();
		}
	}

	public AdRequestTask(BaseMessage request) {
		super(request);
	}

	public final void run() {
		boolean result = false;
		try {
			// With no network the method returns at once, past all the outcome handling below, so
			// neither onSuccess nor onFailure is called.
			if (!NetworkUtil.isNetworkAvailable()) {
				Logger.debug("*** JMMSyveLin Failure: Network is not avilable.");
				return;
			}

			Logger.debug("*** JMMSyveLin Start "
					+ request.getClass().getName());

			fillDeviceInfo(this.request);

			// retriesLeft is decremented on every test. A count of 3 allows three sends: the tests
			// see 3, 2 and 1, and the fourth sees 0 and stops. The loop also stops at the first
			// send that returns true, and the logged count is the value after the decrement.
			while ((!result) && (this.retriesLeft-- > 0)) {
				Logger.debug("*** JMMSyveLin try " + this.retriesLeft
						+ " result: " + result);
				result = Network.send(
						this.request, this.timeout);
			}
		} catch (SocketTimeoutException ex) {
			// SocketTimeoutException is a subclass of InterruptedIOException, which is why its
			// clause has to come before that one.
			Logger.error("*** Interrupted via SocketException");

			Logger.error(ExceptionFormatter.format(ex));
		} catch (SocketException ex) {
			Logger.error("*** Interrupted via SocketException");

			Logger.error(ExceptionFormatter.format(ex));
		} catch (InterruptedIOException ex) {
			Logger.error("*** Interrupted via InterruptedIOException");

			Logger.error(ExceptionFormatter.format(ex));
		} catch (IllegalArgumentException ex) {
			Logger.error("*** Interrupted via IllegalArgumentException "
					+ ex.getMessage());

			Logger.error(ExceptionFormatter.format(ex));
		} catch (UnknownHostException ex) {
			Logger.error("*** UnknownHostException ");

			Logger.error(ExceptionFormatter.format(ex));
		} catch (Throwable ex) {
			// Any other throwable, errors included, is logged with the message's simple class
			// name.
			Logger.error(ex, request.getClass().getSimpleName());
		}
		// result is still false here when an exception ended the loop or every retry failed.
		if (result) {
			if (sender != null) {
				this.sender.post(new SuccessNotifier(this));
			} else {
				Logger.debug("*** JMMSender Success ");
				try {
					// Without a sender the callback runs right here on the request thread, and its
					// exceptions are logged so that the End line below still runs.
					onSuccess();
				} catch (Throwable ex) {
					Logger.error(ex);
				}
			}
		} else if (sender != null) {
			this.sender.post(new FailureNotifier(this));
		} else {
			Logger.debug("*** JMMSender Failure ");
			try {
				onFailure();
			} catch (Throwable ex) {
				Logger.error(ex);
			}
		}
		Logger.debug("*** JMMSyveLin End " + request.getClass().getName());
	}
}
