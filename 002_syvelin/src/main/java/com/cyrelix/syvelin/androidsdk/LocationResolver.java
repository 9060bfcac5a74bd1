/*
 * requestLocation posts a LocationRegistrar to the main handler whenever locationManager is still
 * null; the registrar sets it.
 */
package com.cyrelix.syvelin.androidsdk;

import android.location.LocationManager;

import com.cyrelix.syvelin.app.AppContextHolder;

final class LocationResolver {
	static LocationManager locationManager = null;

	static void requestLocation() {
		if ( locationManager == null ) {
			AppContextHolder.getMainHandler().post(new LocationRegistrar());
		}
	}
}
