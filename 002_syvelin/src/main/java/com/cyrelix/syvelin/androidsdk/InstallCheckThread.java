/*
 * Runs one pass over the session's install-ad list against the apps installed on the device. Stale
 * entries are removed. An entry whose install-check package is found is reported through
 * AdViewFlusher and removed. The session is held for the whole pass and released in finally, so
 * the pruned list is saved once the count reaches zero.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.model.AdCommand;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.model.InstallCheckKind;
import com.cyrelix.syvelin.util.TimeUtil;

import java.util.List;

final class InstallCheckThread extends Thread {
    private boolean running = true;

    public InstallCheckThread() {
    }

    @Override
    public final void run() {
    	Logger.info("start Check List ======================"); 

    	try
    	{
	    	Context context = AppContextHolder.getInstance().getContext();
	    	
	    	List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
			
			AdSession session = AdSession.getInstance();
					
			for (int i = 0; i < session.mInstallAdList.mAdHeaders.size(); ++i)
			{
				AdHeader adHeader = session.mInstallAdList.mAdHeaders.get(i);
				
				// entries dated in the future or older than 14 days are dropped
				long deltaTime = TimeUtil.now() - adHeader.mDownloadedTime;
								
				// An entry is kept only if its time is no more than 10 seconds ahead of now and
				// less than 14 days (1,209,600,000 ms) in the past.
				if (deltaTime <= -10000 || deltaTime >= 14L*24L*60L*60L*1000L) {
					session.mInstallAdList.mAdHeaders.remove(i);
					// After a removal, stepping the index back makes the loop's increment land on
					// the element that moved into this slot.
					i--;
					continue;
				}				
				
				AdCommand command = adHeader.getCommand(InstallCheckKind.CheckInstall); 
				if (command == null) continue;
								
				boolean installed = false;
				
				for (ApplicationInfo pack : packages) {
				   // Both names are trimmed and must match exactly. Entries whose package is not
				   // found stay for a later pass.
				   if(pack.packageName.trim().compareTo(command.value.trim()) == 0) {
					   Logger.info("installed " + pack.packageName);
					   installed = true;
					   break;
				   }
				}			
				
				if (installed) {
					AdViewFlusher.registerContentView(adHeader.mAdKey, 3600021);
					session.mInstallAdList.mAdHeaders.remove(i);
					i--;
				}
			}
		}
    	catch (Throwable e) {
    		Logger.error(e);
    	}
    	finally {
			AdSession.release();
		}            	     
    	
    	Logger.info("end Check List ========================");        	    	
    }
}
