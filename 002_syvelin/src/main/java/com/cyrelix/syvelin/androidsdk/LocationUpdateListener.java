/*
 * Receives location fixes and writes them into the shared AdSession device record, then persists
 * it. English and Korean address lines come from reverse geocoding. A lookup runs only when the
 * last one is over 30 minutes old or dated in the future. It also needs either no earlier geocoded
 * point or a move of more than 1 km from it. release runs in finally whatever happens.
 */
package com.cyrelix.syvelin.androidsdk;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.cyrelix.syvelin.log.ExceptionFormatter;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.util.TimeUtil;

import java.util.List;
import java.util.Locale;

final class LocationUpdateListener implements LocationListener {
	final LocationRegistrar owner;
	
	LocationUpdateListener(LocationRegistrar owner) {
		this.owner = owner;
	}		

	@Override
	public final void onProviderDisabled(String provider) 												{ /* do nothing */ }

	@Override
	public final void onProviderEnabled(String provider) 												{ /* do nothing */ }

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) 						{ /* do nothing */ }

	@Override
	public final void onLocationChanged(Location location) {
		// Returns before getInstance, so no release is needed.
		if ( location == null ) return;

		try {
			final AdSession session = AdSession.getInstance();

			// Coordinates are updated on every fix, even when geocoding is skipped.
			session.mDevice_Local.mLastKnownLocation.mKnowLocation = true;
			session.mDevice_Local.mLastKnownLocation.mLatitude = location.getLatitude();
			session.mDevice_Local.mLastKnownLocation.mLongtitude = location.getLongitude();

			// geocode again only if the last geocoding is older than 30 minutes
			long t = TimeUtil.now() - session.mDevice_Local.mLastGeocodingUpdateTime;
			// A negative t covers a stored time later than now. Example: a lookup 40 minutes ago
			// gives t = 2,400,000 > 1,800,000, so the distance check follows.
			if ( t < 0 || t > (30 * 60 * 1000) ) {
				boolean needToUpdate = true;
				if ( session.mDevice_Local.mLastGeocodingLocation.mKnowLocation ) {
					// more than 1km?
					float[] dist = {0};
					// The distance in meters goes into dist[0]. A move of exactly 1000 m, or a NaN
					// distance, leaves needToUpdate false because of the negated comparison.
					Location.distanceBetween(
							session.mDevice_Local.mLastGeocodingLocation.mLatitude, session.mDevice_Local.mLastGeocodingLocation.mLongtitude,
							location.getLatitude(), location.getLongitude(),
							dist);

					// distance over 1km, then update it
					if ( !(dist[0] > 1000.0f) ) {
						// the move is so small. no need to update
						needToUpdate = false;
					}
				}

				if ( needToUpdate ) {
					// Reset first so an empty lookup cannot leave the address of an earlier place.
					// If a lookup throws, catch skips persist and the geocoding time is not
					// advanced, so the next fix tries again.
					session.mDevice_Local.mLastKnownLocation.mAddressLineEnglish = "Unknown";
					session.mDevice_Local.mLastKnownLocation.mAddressLineKorean = "Unknown";

					Geocoder geocoder = new Geocoder(SyveLin.getAppContext(), Locale.ENGLISH);
					List<Address> list = geocoder.getFromLocation(
							location.getLatitude(),
							location.getLongitude(), 1);

					if ( list.size() > 0 ) {
						Address address = list.get(0);
						// Lines are joined with ", ": "1 Main St" and "Springfield" become "1 Main
						// St, Springfield". An address with no lines leaves "Unknown".
						if ( address.getMaxAddressLineIndex() >= 0 ) {
							session.mDevice_Local.mLastKnownLocation.mAddressLineEnglish = address.getAddressLine(0);
							for ( int i = 1; i <= address.getMaxAddressLineIndex(); ++i ) {
								session.mDevice_Local.mLastKnownLocation.mAddressLineEnglish = session.mDevice_Local.mLastKnownLocation.mAddressLineEnglish + ", " + address.getAddressLine(i);							
							}
						} 
						
						Logger.log("English "+ address.toString());
						Logger.log("Englishss " + session.mDevice_Local.mLastKnownLocation.mAddressLineEnglish);
					}					

					geocoder = new Geocoder(SyveLin.getAppContext(), Locale.KOREAN);
					list = geocoder.getFromLocation(
							location.getLatitude(),
							location.getLongitude(), 1);

					// Address found using the Geocoder.

					if ( list.size() > 0 ) {
						Address address = list.get(0);
						if ( address.getMaxAddressLineIndex() >= 0 ) {
							session.mDevice_Local.mLastKnownLocation.mAddressLineKorean = address.getAddressLine(0);
							for ( int i = 1; i <= address.getMaxAddressLineIndex(); ++i ) {
								session.mDevice_Local.mLastKnownLocation.mAddressLineKorean = session.mDevice_Local.mLastKnownLocation.mAddressLineKorean + ", " + address.getAddressLine(i);							
							}
						}
						
						Logger.log("Korean " + address.toString());
						Logger.log("Koreanss " + session.mDevice_Local.mLastKnownLocation.mAddressLineKorean);
					}
					
					// Covers an address whose first line is null.
					if ( session.mDevice_Local.mLastKnownLocation.mAddressLineKorean == null ) {
						session.mDevice_Local.mLastKnownLocation.mAddressLineKorean = "Unknown";
					}
					if ( session.mDevice_Local.mLastKnownLocation.mAddressLineEnglish == null ) {
						session.mDevice_Local.mLastKnownLocation.mAddressLineEnglish = "Unknown";
					}

					// Set only after both lookups return; this point and time become the reference
					// for the next age and distance checks.
					session.mDevice_Local.mLastGeocodingLocation.mKnowLocation = true;
					session.mDevice_Local.mLastGeocodingLocation.mLatitude = location.getLatitude();
					session.mDevice_Local.mLastGeocodingLocation.mLongtitude = location.getLongitude();
					session.mDevice_Local.mLastGeocodingUpdateTime = TimeUtil.now();
				}
			}			
				
			AdSession.persist();
		}
        catch ( Throwable ex ) {
        	Logger.log(ExceptionFormatter.format(ex));
        }
        finally {			
			AdSession.release();
        }
	}	    
}
