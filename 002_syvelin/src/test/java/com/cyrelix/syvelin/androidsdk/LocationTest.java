package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cyrelix.syvelin.model.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * LocationResolver registers for network fixes; each fix is stored, geocoded in English and
 * Korean when the last geocoding is over 30 minutes old and over 1 km away, and persisted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.TwoLanguageGeocoder.class)
public class LocationTest {
	static int lookups = 0;

	/** Answers every lookup with two address lines in the geocoder's language. */
	@Implements(Geocoder.class)
	public static class TwoLanguageGeocoder {
		private Locale locale;

		@Implementation
		protected void __constructor__(Context context, Locale locale) {
			this.locale = locale;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			lookups++;
			Address address = new Address(locale);
			boolean korean = locale.getLanguage().equals(Locale.KOREAN.getLanguage());
			address.setAddressLine(0, korean ? "서울특별시 중구" : "Jung-gu");
			address.setAddressLine(1, korean ? "세종대로 110" : "110 Sejong-daero");
			List<Address> list = new ArrayList<Address>();
			list.add(address);
			return list;
		}
	}

	@Before
	public void setUp() throws Exception {
		lookups = 0;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Sdk.start();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(LocationResolver.locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LocationInfo stored() {
		try {
			return AdSession.getInstance().mDevice_Local.mLastKnownLocation;
		} finally {
			AdSession.release();
		}
	}

	@Test
	public void fixIsStoredGeocodedAndPersisted() {
		fix(37.5665, 126.9780);

		// read back from the session file
		LocationInfo location = stored();
		assertTrue(location.mKnowLocation);
		assertEquals(37.5665, location.mLatitude, 1e-9);
		assertEquals(126.9780, location.mLongtitude, 1e-9);
		assertEquals("Jung-gu, 110 Sejong-daero", location.mAddressLineEnglish);
		assertEquals("서울특별시 중구, 세종대로 110", location.mAddressLineKorean);
		assertEquals(2, lookups);
	}

	@Test
	public void geocodesAgainOnlyAfterHalfAnHourAndOneKilometre() {
		fix(37.5665, 126.9780);
		// 2 km away but at once: stored, not geocoded
		fix(37.5845, 126.9780);
		assertEquals(2, lookups);
		assertEquals(37.5845, stored().mLatitude, 1e-9);

		// half an hour later, 500 m from the last geocoding: not geocoded
		AdSession.getInstance().mDevice_Local.mLastGeocodingUpdateTime -= 31 * 60 * 1000L;
		AdSession.release();
		fix(37.5710, 126.9780);
		assertEquals(2, lookups);

		// 2 km from it: geocoded again
		fix(37.5845, 126.9780);
		assertEquals(4, lookups);
	}
}
