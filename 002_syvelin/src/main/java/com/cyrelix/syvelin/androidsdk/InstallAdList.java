/*
 * Persisted list of ads whose app installs are tracked, with the time of the last install check.
 * storeAd records an ad, stamps its download time and listens for package installs. pollIfDue
 * starts an InstallCheckThread when the last check is not too recent and the list is not empty.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Intent;
import android.content.IntentFilter;

import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.persist.BaseModule;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.TimeUtil;

final class InstallAdList extends BaseModule
{
	public long mNextPollingTime_Check = 0;
	public AdHeaderCollection mAdHeaders = new AdHeaderCollection(AdHeader.class);
	
	static void pollIfDue()
	{
		// A failed read returns -1, making the interval large, so the check goes ahead. An
		// interval of zero or less, from a stored time at or after now, also goes ahead.
		long interval = TimeUtil.now()-getLastPollTime();
		Logger.info("check Time "+interval);
		// skip when the last check was less than a second ago
		if(0 < interval && interval < 1000)
			return;
		
		long now = TimeUtil.now();
		try
		{
			AdSession session = AdSession.getInstance();
			// The check time is stored before the list is read, so a poll that finds no ads still
			// counts toward the one-second gap.
			session.mInstallAdList.mNextPollingTime_Check = now;
			AdSession.persist();
		}
		catch (Throwable e) 
		{
			Logger.error(e);
		}
		finally
		{
			AdSession.release();
		}
	
		try
		{
			AdSession session = AdSession.getInstance();
			int count = session.mInstallAdList.mAdHeaders.size();
			if(count <= 0)
				return;
		}
		catch (Throwable e) 
		{
			// If reading the count fails, the error is logged and the thread is still started.
			Logger.error(e);
		}
		finally
		{
			AdSession.release();
		}
			
		new InstallCheckThread().start();
	}

	private static long getLastPollTime()
	{
		try
		{
			AdSession session = AdSession.getInstance();
			return session.mInstallAdList.mNextPollingTime_Check;
		}
		catch(Throwable e)
		{
			Logger.error(e);
		}
		finally
		{
			AdSession.release();
		}
		
		return -1;
	}

	static void storeAd(AdHeader adHeader)
	{
		AdHeader storedAd = adHeader;
		try 
		{
			AdSession session = AdSession.getInstance();
			// An ad already in the list is reused, so the stored copy rather than the argument
			// gets the new download time and the receiver.
			int index = session.mInstallAdList.mAdHeaders.indexOf(adHeader);
			if(index < 0)
			{
				session.mInstallAdList.mAdHeaders.add(adHeader);
				storedAd = adHeader;
			}
			else
			{
				storedAd = session.mInstallAdList.mAdHeaders.elementAt(index);
			}
			
			storedAd.mDownloadedTime = TimeUtil.now();
			AdSession.persist();
		}
		catch(Throwable e)
		{
			Logger.error(e);
		}
		finally
		{
			AdSession.release();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
	    filter.addDataScheme("package");
		// Each call registers a new receiver for package-added broadcasts, tied to the stored ad.
		AppContextHolder.getInstance().getContext().registerReceiver(new InstallReceiver(storedAd), filter);

	}
}
