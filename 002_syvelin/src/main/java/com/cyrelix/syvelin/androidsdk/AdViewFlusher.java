/*
 * Keeps a file-backed history of ad view records and sends it in batches. registerBannerView
 * starts a thread for a long enough view; the thread loads the saved history, deletes the file,
 * appends a record for this view, and sends the whole collection as an AdKeysRequest once a send
 * condition holds. If nothing was sent, the collection is written back to the file.
 * registerContentView instead sends a ContentRequest at once on a request thread.
 */
package com.cyrelix.syvelin.androidsdk;

import com.jm.co.shallwead.sdk.ExSDKManager;
import com.cyrelix.syvelin.io.LocalFile;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.model.AdQuery;
import com.cyrelix.syvelin.protocol.AdKeysRequest;
import com.cyrelix.syvelin.protocol.ContentRequest;
import com.cyrelix.syvelin.system.NetworkUtil;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.TimeUtil;

import java.io.File;
import java.io.IOException;

final class AdViewFlusher extends Thread {
	/**
	 * Set to the most recently started flusher, and set back to null in the finally of each run.
	 */
	private static AdViewFlusher instance = null;

	private String adKey;
	private int duration;
	/**
	 * When true, the batch is sent whenever the network is up, whatever its size or age.
	 */
	private boolean forceFlush = false;

	public final void run() {
		// One run at a time: every run reads, deletes and rewrites the same history file.
		synchronized (AdViewFlusher.class) {
			try {
				LocalFile file = null;
				File rasFile = null;
				try {
					// An IOException from the directory lookup ends the run without recording this
					// view.
					rasFile = new File(ExSDKManager.getSyveLinVerDir().getPath() + "/" + "syvelin_ras");
				} catch (IOException ex) {
					Logger.error(ex);
					return;
				}

				// The time of the last save, taken before the file is deleted below.
				long savedTime = rasFile.lastModified();
				AdHeaderCollection viewHistory = new AdHeaderCollection(AdQuery.class);
				try {
					if (rasFile.exists()) {
						file = new LocalFile(rasFile, "r");
						viewHistory.load(file);
					}
				} catch (Throwable ex) {
					// A load failure drops the saved records and starts over with an empty
					// collection.
					viewHistory = new AdHeaderCollection(AdQuery.class);
				} finally {
					if (file != null)
						file.close();
					// The file is deleted whatever happened above; it comes back only through the
					// save below, when no send succeeds.
					rasFile.delete();
				}
				Logger.info("Manager_AdView Flusher Count:" + viewHistory.size());

				AdQuery history = new AdQuery();
				history.mAppKey = SyveLin.getAppKey();
				history.mAppPackage = SyveLin.getAppContext().getPackageName();
				history.mAdKey = this.adKey;
				history.mDuration = this.duration;
				history.mLocation = LocationHelper.getLocation(false);
				viewHistory.add(history);

				if (history.mAdKey.length() > 0) {
					Logger.debug("BannerView Duration " + history.mDuration);
				} else {
					Logger.debug("EmptyView Duration " + history.mDuration);
				}

				boolean result = false;
				// Example: with 20 records and a file last saved seven hours ago, 20 >= 11 and the
				// saved time is earlier than now minus 21600000 ms, so the batch goes out. With 20
				// records saved one hour ago it waits until 47 are reached. lastModified gives 0
				// for a missing file, and the lower bound keeps that out of the age rule.
				if (NetworkUtil.isNetworkAvailable()) {
					// Send when forced, when enough views piled up, or when a smaller batch is older than six hours
					if ((forceFlush) || (viewHistory.size() >= 47)
							|| ((viewHistory.size() >= 11)
									&& (savedTime > 593939L) && (savedTime
										< TimeUtil.now() - 21600000L))) {
						AdKeysRequest request = new AdKeysRequest();
						request.Call_RequestedAdKeys = viewHistory;
						result = SyveLin.connectWithRetry(request);
					}
				}
				Logger.info("Manager_AdView Flushed " + result);

				// If the network is down, no condition holds or the send fails, the whole
				// collection, including the new record, is saved for the next run.
				if (!result) {
					try {
						file = new LocalFile(rasFile, "rw");
						viewHistory.save(file);
					} catch (Throwable ex) {
						Logger.error(ex);
						if (file != null)
							file.close();
						return;
					}
					file.close();
				}
			} catch (Throwable ex) {
				Logger.error(ex);
			} finally {
				// Placed in finally, so instance is cleared even after the early return above.
				instance = null;
			}
		}
	}

	static void registerBannerView(String adKey, int duration) {
		registerBannerView(adKey, duration, false);
	}

	static void registerBannerView(String adKey, int duration, boolean forceFlush) {
		Logger.info("registerBannerView1 " + duration + " Key:" + adKey);
		// With no network, nothing is recorded at all.
		if (NetworkUtil.isNetworkAvailable()) {
			// Views under 2000 ms are dropped. A random threshold from 0 to 19999 decides the
			// rest: a 5000 ms view is recorded about one time in four, and a view of 20000 ms or
			// more always passes.
			if (duration < 2000L)
				return;

			int minDuration = (int) (20000.0 * Math.random());

			Logger.info("registerBannerView2 " + minDuration + " Key:" + adKey);
			if (duration > minDuration) {
				Logger.info("registerBannerView3  Key:" + adKey);
				instance = new AdViewFlusher();
				instance.adKey = adKey;
				instance.duration = duration;
				instance.forceFlush = forceFlush;
				instance.start();
			}
		}
	}

	/**
	 * The second argument is sent in the request's view-duration field. The request is started on
	 * its own request thread and not waited for.
	 */
	static void registerContentView(String adKey, int eventKey) {
		Logger.info("registerContentView1 " + adKey + " " + eventKey);
		ContentRequest content = new ContentRequest();
		content.Call_Location = LocationHelper.getLocation(false);
		content.Call_AdKey = adKey;
		content.Call_AdViewDuration = eventKey;
		SyveLin.createRequest(content).start();
	}
}
