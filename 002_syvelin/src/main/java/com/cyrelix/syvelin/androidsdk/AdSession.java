/*
 * Holds one shared, reference-counted session that bundles device location, the ad repository and
 * several caches, backed by a file named syvelin_data in the SDK version directory. The first
 * getInstance builds and loads it, and later calls only raise the count. The release that brings
 * the count to zero saves the session and drops it. Each getInstance must be matched by one
 * release.
 */
package com.cyrelix.syvelin.androidsdk;

import com.jm.co.shallwead.sdk.ExSDKManager;
import com.cyrelix.syvelin.persist.BaseModule;
import com.cyrelix.syvelin.io.LocalFile;
import com.cyrelix.syvelin.log.Logger;

import java.io.File;
import java.io.IOException;

final class AdSession extends BaseModule {
	private static int refCount = 0;
	private static AdSession instance = null;
	
	public LocationHelper mDevice_Local = new LocationHelper();
	public AdRepository mShalWeAd = new AdRepository();	
	public NewsCache mCityNews = new NewsCache();
	public ArounderCache mArounders = new ArounderCache();
	public InstallAdList mInstallAdList = new InstallAdList ();
	
	private static File getSessionFile() throws IOException {
		return new File(ExSDKManager.getSyveLinVerDir().getPath()+"/syvelin_data");
	}
	
	// reference-counted shared session, loaded from disk on the first acquire
	static synchronized AdSession getInstance() {
		try {
		if (++refCount <= 1)
		{
			instance = new AdSession();

			if (getSessionFile().exists())
			{
				LocalFile fileStream = new LocalFile(getSessionFile(),"rw");
				// Files of 128 bytes or less are skipped, leaving the fresh session. A load
				// failure deletes the file and also starts fresh.
				if(fileStream.file.length() > 128) {				
					try {				
						instance.load(fileStream);						
					}
					catch (Throwable e) {
						Logger.error(e);
						instance = new AdSession();
						
						try {
							getSessionFile().delete();
						} catch (Exception e1) {					
							Logger.error(e1);
						}
					}
				}
				
				fileStream.close();
			}
			
			if (instance.mDevice_Local.mLastKnownCountryISO == null ||
				instance.mDevice_Local.mLastKnownCountryISO.length() !=2)
			{
				instance.mDevice_Local.mLastKnownCountryISO =
						LocationHelper.getCountryIso();
			}
			
			// The count is already raised when this throws, so the caller's release still runs and
			// saves this instance.
			if (instance.mDevice_Local.mLastKnownCountryISO == null ||
				instance.mDevice_Local.mLastKnownCountryISO.length() !=2)
			{
				throw new IOException("cant know countryiso " + 
						instance.mDevice_Local.mLastKnownCountryISO);
			}
			
		}
		return instance;
		} catch (Throwable exception) {
			throw sneakyThrow(exception);
		}
	}
		
	// no-op; the session is written in release()
	static void persist() {
	}
	
	static synchronized void release() {
		if (--refCount <= 0)
		{
			LocalFile fileStream = null;
			try {	
				fileStream =
						new LocalFile(getSessionFile(),"rw");
				
				instance.save(fileStream);
				
				fileStream.close();

			} 
			catch (Throwable e) {
				Logger.error(e);
				if (fileStream != null)
					fileStream.close();
				try {
					getSessionFile().delete();
				} catch (Exception e1) {		
					Logger.error(e1);
				}
			}

			instance = null;
			// Resetting to zero keeps extra release calls from pushing the count negative.
			refCount = 0; 
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
