/*
 * Picks an Arounders ad to show from the list held by AdSession's mArounders, and starts the
 * thread that fetches that list. pickRandomAd accepts the list only if it was updated in the last
 * ten minutes. getAvailableAds then drops ads whose images are not cached yet, and one of the
 * remaining ads is chosen at random. Each AdSession.getInstance is paired with AdSession.release
 * in a finally block, including the nested pair inside pickRandomAd.
 */
package com.cyrelix.syvelin.androidsdk;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.persist.BaseModule;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.TimeUtil;

import java.io.File;

final class ArounderCache extends BaseModule  
{
	public long mLastUpdateTime = 0;
	public AdHeaderCollection mArounders = new AdHeaderCollection(AdHeader.class);

	static Thread refreshThread = null;
	
	/**
	 * Starts a fetch only while no thread is recorded; if checkGoodForJob fails nothing is stored,
	 * so a later call can try again.
	 */
	static void startRefresh()
	{
		if(refreshThread==null)
		{
			if(SyveLin.checkGoodForJob())
			{
				refreshThread = new ArounderFetchThread();
				refreshThread.start();
			}
		}
	}
	
	private static AdHeaderCollection getAvailableAds()
	{
		AdHeaderCollection ads = new AdHeaderCollection();

		try {
			AdSession session = AdSession.getInstance();
			int count = session.mArounders.mArounders.size();
			for (int index = 0; index < count; index++) {
				AdHeader content = session.mArounders.mArounders.get(index);

				boolean available = true;
				Logger.info("get Arounder isAvailable: " + content.mAdKey);

				if (content.getFirstImageUrl().length() > 0) {
					File imageFile = new File(Manager_Cache.getFilePath_Cache(90, content.getFirstImageUrl()));
					// An image counts only if its cache file exists and was modified more than 10
					// seconds ago; an ad with both URLs empty stays available.
					available = imageFile.exists() && imageFile.lastModified() < TimeUtil.now() - 10 * 1000;
				}

				if (content.getSecondImageUrl().length() > 0) {
					File imageFile = new File(Manager_Cache.getFilePath_Cache(90, content.getSecondImageUrl()));
					available = available && imageFile.exists() && imageFile.lastModified() < TimeUtil.now() - 10 * 1000;
				}
					
				if(available)
				{
					ads.add(content);
				}
			}
		} catch (Exception e) {
			// Any failure empties the result, so callers get no ads rather than a partial list.
			Logger.error(e);
			ads.clear();
		} finally {
			AdSession.release();
		}
		
		return ads;
	}
	
	/**
	 * 캐싱되어 있는 애드 중에서 무작위로 아이템을 추출한다.
	 * @return 아이템
	 */
	static AdHeader pickRandomAd() {
		long now = TimeUtil.now();
		AdSession session;
		try {
			session = AdSession.getInstance();
			// The list must be updated strictly within the past ten minutes: with now at 1,000,000
			// the update time must lie between 400,000 and 1,000,000, both excluded.
			if (now - 10 * 60 * 1000 < session.mArounders.mLastUpdateTime && session.mArounders.mLastUpdateTime < now) {
				AdHeaderCollection ads = getAvailableAds();
				if (ads.size() > 0)
				{
					// Uniform pick: with 3 ads and a random value of 0.7, 3 * 0.7 = 2.1 truncates
					// to index 2.
					int index = (int) (ads.size() * Math.random());
					return ads.get(index);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			AdSession.release();
		}
		return null;
	}
}
