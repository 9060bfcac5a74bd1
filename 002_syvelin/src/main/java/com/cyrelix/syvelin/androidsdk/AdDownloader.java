/*
 * Runs one background download pass for an ad show type. It reports the ads already stored for
 * that type to the server and fetches headers for the keys the server returns. It filters those
 * headers by installed-package commands into the shared AdSession, then requests cache downloads
 * for HTML banner and full-image ads. The static instance keeps to one pass at a time, and
 * scheduleDownload starts a pass only when none is running and the stored next-download time is
 * not within the coming day. On success the server's download time is stored and showable status
 * is refreshed; on failure the next attempt is set one hour ahead.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.types.ContentType;
import com.cyrelix.syvelin.calls.AdHeadersCall;
import com.cyrelix.syvelin.calls.DownloadableAdsCall;
import com.cyrelix.syvelin.model.AdCommand;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.model.DownloadedAdInfo;
import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AdDownloader extends Thread {
	
	/**
	 * Holds the pass that is running, or null when idle; scheduleDownload checks it, and run's
	 * finally block clears it on both outcomes.
	 */
	private static AdDownloader instance = null;

	private AdShowType adType;	
	private AdDownloader(AdShowType adType) {
		this.adType = adType;
	}
	
	private static boolean downloadedAny = false;
	
	
	@Override
	public final void run() {
		
		// Stays false unless the whole pass finishes without header processing failing; finally
		// uses it to choose between the one-hour retry and the showable refresh.
		boolean result = false;
		try {
			Logger.log("!!! Get Downloadable Start " + adType);

			// can we periodically load data now? if ok, continue to load. otherwise, break out
			if ( !SyveLin.checkGoodForJob() ) {
				// Returning here leaves result false, so finally still sets the next attempt one
				// hour ahead and clears instance.
				return;
			}

			DownloadableAdsCall call = new DownloadableAdsCall();
			call.Call_ShowType = adType;
			call.Call_Location = LocationHelper.getLocation(false);
			
			// fetch already downloaded
			final AdHeaderCollection list = AdRepository.getKnownAdHeaders(adType);			
			// Each stored header is sent back in Call_DownloadedAds with its key, show, content
			// and geo types and its download time.
			for ( AdHeader header : list ) {
				DownloadedAdInfo info = new DownloadedAdInfo();
				info.mAdKey = header.mAdKey;
				info.mShowType = header.mShowType;
				info.mContentType = header.mContentType;
				info.mGeoLocType = header.mGeoLocType;
				info.mDownloadTime = header.mDownloadedTime;				
				call.Call_DownloadedAds.add(info);
			}
			
			// A failed connection also returns with result false and gets the one-hour retry.
			if ( !SyveLin.connectWithRetry(call) ) {
				return;
			}

			Logger.log("Download Start " + call.Reply_DownloadableAds.size());
			
			// set when processing the received headers failed
			boolean headersFailed = false;
			// An empty reply skips the header call but still runs the cache pass and, when nothing
			// failed, stores the reply time.
			if ( call.Reply_DownloadableAds.size() > 0 ) {
				AdHeadersCall call_h = new AdHeadersCall();
				call_h.Call_Location = LocationHelper.getKnownLocation();
				call_h.Call_AdKeys.addAll(call.Reply_DownloadableAds);

				if ( SyveLin.connectWithRetry(call_h) ) {
					Logger.log("Downloaded " + call_h.Reply_AdHeaders.size());
					
					try {
						AdSession session = AdSession.getInstance();
						
						// Cleared before adding, so the session afterwards holds only the newly
						// received headers that pass their commands.
						session.mShalWeAd.mAdHeaders.clear();

						Context context = AppContextHolder.getInstance().getContext();
						// Fetched once and reused for every header's commands.
						List<ApplicationInfo> appInfo = context.getPackageManager().getInstalledApplications(0);
						for ( int i = 0; i < call_h.Reply_AdHeaders.size(); ++i ) {
							AdHeader header = call_h.Reply_AdHeaders.get(i);
							
							Logger.log("Downloaded ad " + header.mAdKey + ", " + header.mTitle + ", " + header.mShowType);
							
							// A header with no commands is always added.
							boolean needToAdd = true;
							
							ArrayList<AdCommand> commands = header.getCommands();
							for ( AdCommand command : commands ) {
								Logger.log("Downloaded ad Command : " + command.kind + ", " + command.value);
								switch(command.kind) {
									// Kept only if some installed package name, trimmed, equals
									// the command value exactly: value "a.b" matches "a.b" but not
									// "a.b.c". Commands apply in order, and this case resets
									// needToAdd, so it can override an earlier command's result.
									case InstalledOnly:
									{
										needToAdd = false;
										
										for ( ApplicationInfo info : appInfo ) {
											if ( info.packageName.trim().compareTo(command.value) == 0 ) {
												needToAdd = true;
												break;
											}
										}
									}
									break;
									
									// This case only clears the flag, so a false set earlier stays
									// false.
									case NotInstalledOnly:
									{
										for ( ApplicationInfo info : appInfo ) {
											if ( info.packageName.trim().compareTo(command.value) == 0 ) {
												needToAdd = false;
												break;
											}
										}
									}
									break;
								}
							}
							
							if ( needToAdd ) {
								session.mShalWeAd.mAdHeaders.add(header);
								Logger.log("added Header: " + header.mTitle);                                     
							}
						}
						
						AdSession.persist();

						Logger.log("Downloaded finally " + session.mShalWeAd.mAdHeaders.size());
					}
					catch(Throwable ex) {
						Logger.logError(ex);
						// Marks the pass as failed, so the server download time is not stored and
						// the one-hour retry applies.
						headersFailed = true;
					}
					finally {
						AdSession.release();
					}
				}
				
				downloadedAny = true;
			}
			
			// download caches
			Iterator<AdHeader> headers = AdRepository.getKnownAdHeaders(adType).iterator();
			while(headers.hasNext()) {
				AdHeader header = headers.next();
				// Banners download every image id and then the ad by key. Full ads download only
				// with image content, and other show types download nothing.
				if ( header.mShowType == AdShowType.HTMLBanner ) {
					Iterator<String> idxs = header.mAdHTMLBannerImageIDXs.iterator();
					while ( idxs.hasNext() ) {
						String idx = idxs.next();
						Manager_Cache.download_FromServer(6, idx);					
					}
					
					Manager_Cache.download_FromServer(5, header.mAdKey);
					downloadedAny = true;
				}
				else if ( header.mShowType == AdShowType.Full ) {
					if ( header.mContentType == ContentType.Image ) {
						Manager_Cache.download_FromServer(10, header.mAdKey);
						downloadedAny = true;
					}
				}
			}
			
			if ( !headersFailed ) {
				Logger.log("success " + new TimeUtil(call.Reply_DownloadTime).format());
				// call detected time
				AdRepository.setDownloadableTime(adType, call.Reply_DownloadTime);
				downloadedAny = true;
				result = true;
			}			
		}
		catch(Throwable ex) {
			Logger.logError(ex);
		}
		finally {
			Logger.log("finally " + result + " time" + new TimeUtil(TimeUtil.now() +  (1 * 60 * 60 * 1000)).format());
			
			// On failure the next time is now plus 3,600,000 ms. scheduleDownload then sees a
			// delta between 0 and one day and skips until it has passed.
			if ( !result ) {
				AdRepository.setDownloadableTime(adType, TimeUtil.now() + (1 * 60 * 60 * 1000));
				instance = null;
			}
			else {
				// Always refreshes HTMLBanner whatever adType was. It runs while instance is still
				// set, so a scheduleDownload it triggers returns without starting a thread.
				ShowableFetcher.loadShowable(AdShowType.HTMLBanner);
				instance = null;
			}
		}
	}
	
	/**
	 * Example: a stored time 2 hours ahead gives delta 7,200,000, inside (0, 86,400,000), so it
	 * returns. A time in the past, -1, or more than a day ahead starts a new pass.
	 */
	public static void scheduleDownload(AdShowType adType) {
		if ( instance == null ) {
			long delta = AdRepository.getDownloadableTime(adType) - TimeUtil.now();
			Logger.log("LL_Ad_2HeaderDownloader check time " + adType + ":" + delta + "<" + (1 * 24 * 60 * 60 * 1000) + ", " + new TimeUtil(AdRepository.getDownloadableTime(adType)).format());

			if ( 0 < delta && delta < (1 * 24 * 60 * 60 * 1000) ) {
				return;
			}
		
			instance = new AdDownloader(adType);
			instance.setPriority(Thread.MIN_PRIORITY);
			instance.start();
		}
	}
}
