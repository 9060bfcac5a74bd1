/*
 * Asks the server which cached ads of a type may be shown and sets each session header's mShowable
 * to match. loadShowable sends the keys of stored headers whose content is cached. Any failure
 * resets the download time and schedules a download. run wraps this behind a one-instance guard
 * and sets the next check 5 minutes after success or 1 minute after failure.
 */
package com.cyrelix.syvelin.androidsdk;

import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.calls.ShowableCheckCall;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.TimeUtil;

final class ShowableFetcher extends Thread {
	private static ShowableFetcher instance = null;
	
	private AdShowType adType = null;
	private ShowableFetcher(AdShowType adType) {
		this.adType = adType;		
	}

	/**
	 * Returns false when there are no stored headers, none is cached, the call fails, or the
	 * session update throws.
	 */
	static boolean loadShowable(AdShowType adType) {
		boolean result = false;
		final ShowableCheckCall checkCall = new ShowableCheckCall();

		final AdHeaderCollection list = AdRepository.getKnownAdHeaders(adType);
		Logger.log("Showable jmm call1 " + list.size());
		if ( list.size() > 0 ) {
			for ( AdHeader header : list ) {
				if ( AdRepository.isAdCached(header) ) {
					checkCall.Call_HasAdKeys.add(header.mAdKey);
				}
			}
			
			Logger.log("Showable jmm call2 " + checkCall.Call_HasAdKeys.size());
			if ( checkCall.Call_HasAdKeys.size() > 0 ) {
				if (SyveLin.connectWithRetry(checkCall)) {				
					
					try {
						final AdSession session = AdSession.getInstance();
						
						// Clearing first makes any header missing from the reply not showable;
						// every session header sharing a returned key is set.
						for ( AdHeader head : session.mShalWeAd.mAdHeaders ) {
							head.mShowable = false;
						}

						for ( String key : checkCall.Reply_ShowableAdKeys ) {
							for ( AdHeader head : session.mShalWeAd.mAdHeaders ) {
								if ( head.mAdKey.compareTo(key) == 0 ) {
									head.mShowable = true;
								}
							}
						}

						AdSession.persist();
						result = true;
					}
					catch(Throwable ex) {
						Logger.logError(ex);
					}
					finally {
						AdSession.release();
					}
				}					
			}
		}
		
		if ( !result ) {
			// -1 makes scheduleDownload's delta negative, so it starts a download unless one is
			// already running.
			AdRepository.setDownloadableTime(adType, -1);
			AdDownloader.scheduleDownload(adType);
		}
			
		return result;
	}
	
	@Override
	public final void run() {	
		boolean result = false;

		try {			
			boolean goodforJob = SyveLin.checkGoodForJob();
			Logger.log("!!!!!! Get Showable Start " + adType + ", " + goodforJob);
			if ( !goodforJob ) return;			
			
			result = loadShowable(adType);
		}
		catch(Throwable ex) {
			Logger.logError(ex);
		}
		finally{
			// Called on every run, including when the job check fails; the stored download time
			// decides whether anything starts.
			AdDownloader.scheduleDownload(adType);
			
			Logger.log("Showable jmm result " + result);
			if ( result ) {
				AdRepository.setShowableTime(adType, TimeUtil.now() + (5 * 60 * 1000));				
				instance = null;
			}
			else {
				AdRepository.setShowableTime(adType, TimeUtil.now() + (60 * 1000));
				instance = null;
			}
		}
	}
	
	static void requestShowable( AdShowType adType) {
		if ( instance == null ) {
			long delta = AdRepository.getShowableTime(adType) - TimeUtil.now();

			// Example: a stored time 3 minutes ahead gives delta 180,000, so it returns. Ten
			// minutes ahead or any past time starts a new fetch.
			if ( 0 < delta && delta < (5 * 60 * 1000) ) {
				return;
			}
			
			instance = new ShowableFetcher(adType);
			instance.setPriority(Thread.MIN_PRIORITY);
			instance.start();
		}
	}
}
