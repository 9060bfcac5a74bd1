/*
 * Persisted holder of the last fetched city news ad and its fetch time, with a lookup that hands
 * the ad out only while it is fresh.
 */
package com.cyrelix.syvelin.androidsdk;

import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.persist.BaseModule;
import com.cyrelix.syvelin.util.TimeUtil;

final class NewsCache extends BaseModule
{
	public long mLastUpdateTime = 0;
	public AdHeader mNews = new AdHeader();
	private static Thread updateThread = null;
	
	static AdHeader getCachedNews()
	{
		AdHeader returnNews = null;
		
		long now = TimeUtil.now();
		try
		{
			AdSession session = AdSession.getInstance();
			// cached news is valid for ten minutes
			if(now-600000L < session.mCityNews.mLastUpdateTime && session.mCityNews.mLastUpdateTime < now
					&& session.mCityNews.mNews.mAdKey.length() > 0 && session.mCityNews.mNews.mAdHTMLBannerImageIDXs.size() > 0)
			{
				// Also requires a non-empty ad key and at least one entry; otherwise, or on error,
				// null is returned. For example, an update nine minutes ago yields the ad, and
				// eleven minutes ago yields null.
				returnNews = session.mCityNews.mNews; 
			}
		}
		catch(Exception e)
		{
			Logger.error(e);
		}
		finally
		{
			AdSession.release();
		}
		
		return returnNews;
	}
}
