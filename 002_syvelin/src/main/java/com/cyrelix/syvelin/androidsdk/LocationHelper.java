/*
 * Persisted device location state plus static lookups for the country code and the last known
 * location. getLocation returns the location held in the session. getCountryIso tries the network
 * country, then a reverse geocode of that location, then the configured locale.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import com.cyrelix.syvelin.model.LocationInfo;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.persist.BaseModule;

final class LocationHelper extends BaseModule
{
	public long mDeviceIDX = -1;
	
	public static final long DontGeocoding_Length = 1000L;
	public static final long DontGeocoding_Duration = 1800000L;
	public boolean mPermittedLocation = false;
	public String mLastKnownCountryISO = "";
	public LocationInfo mLastKnownLocation = new LocationInfo();
	
	public long mLastGeocodingUpdateTime = 0;
	public LocationInfo mLastGeocodingLocation = new LocationInfo(); 

	

	static String getCountryIso()
	{
		String countryIso = "";
		if(countryIso.length() != 2)
		{
			// Upper-casing with Locale.ENGLISH keeps the result independent of the device
			// language.
			TelephonyManager teleMgr = (TelephonyManager)SyveLin.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			if(teleMgr != null)
				countryIso = teleMgr.getNetworkCountryIso().toUpperCase(Locale.ENGLISH);
		}
		
		if((countryIso == null || countryIso.length() != 2))
		{
			// Reverse geocoding runs only for a known location and takes the first of at most one
			// address. An IOException leaves the code empty for the locale fallback.
			LocationInfo location = getLocation(false);
			if(location.mKnowLocation)
			{
				countryIso = "";
				try 
				{
					Geocoder geocoder = new Geocoder(SyveLin.getAppContext());
					List<Address> addresses = geocoder.getFromLocation(location.mLatitude, location.mLongtitude, 1);
					if(addresses != null && addresses.size() > 0)
						countryIso = addresses.get(0).getCountryCode();
				}
				catch(IOException e)
				{
				}
			}
		}
		
		if((countryIso == null || countryIso.length() != 2))
		{
			// The app's configured locale is the last resort. A null from any step becomes an
			// empty string, so the result is never null.
			countryIso = SyveLin.getAppContext().getResources().getConfiguration().locale.getCountry();
		}
		
		if(countryIso == null)
			countryIso = "";
		return countryIso;
		
	}
	
	static LocationInfo getKnownLocation()
	{
		return getLocation(true);
	}
    
    /**
     * With checkPermission false, the stored location is returned regardless of permission. If it
     * is true and location is not permitted, or the session read fails, a new LocationInfo is
     * returned. The stored object itself is returned, so a caller's changes reach the session.
     */
    static LocationInfo getLocation(boolean checkPermission)
	{
		LocationInfo returnValue = new LocationInfo();
		if( checkPermission == false 
				|| ( checkPermission && SyveLin.isLocationPermitted()))
		{
			try 
			{
				AdSession session = AdSession.getInstance();
				returnValue = session.mDevice_Local.mLastKnownLocation;
			}
			catch (Exception e) 
			{
				Logger.error(e);
			}
			finally
			{
				AdSession.release();
			}
		}
		return returnValue;
	}

}
