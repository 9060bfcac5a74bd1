/*
 * Gets the system LocationManager, stores it in LocationResolver and registers a
 * LocationUpdateListener for network-provider updates with zero minimum time and distance.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Context;
import android.location.LocationManager;

import com.cyrelix.syvelin.log.Logger;

final class LocationRegistrar implements Runnable {
	@Override
	public final void run() {
		try {
			// Stored before the request, so a later requestLocation posts no new registrar even if
			// the request below throws.
			LocationResolver.locationManager = (LocationManager)SyveLin.getAppContext().getSystemService(Context.LOCATION_SERVICE);

			LocationResolver.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationUpdateListener(this));
		}
		catch(SecurityException e) {
			// permission not granted..can't detect location;
		}
		catch(Throwable e) {
			Logger.logError(e);
		}
	}
}
