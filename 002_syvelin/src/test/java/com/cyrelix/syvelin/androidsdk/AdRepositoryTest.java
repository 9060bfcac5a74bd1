/*
 * Checks AdRepository against ads put into the shared AdSession by the test itself. getShowableAds
 * keeps only HTML banner ads that are showable, not yet ended, and have both their page (type 5)
 * and first image (type 6) in the cache. Geo-targeted ads count only inside a box around their
 * point while the device is online. pickWeightedAd draws in proportion to daily budget. Every
 * helper that takes the session with getInstance hands it back with release.
 */
package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyrelix.syvelin.config.ServerConfig;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.TimeUtil;
import com.jm.co.shallwead.sdk.Manager_Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The showable filter, the geo-target box and the weighted pick of AdRepository.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRepositoryTest {
	@Before
	public void setUp() throws Exception {
		Sdk.start();
		// a showable check is not due, so no fetch starts
		AdRepository.setShowableTime(AdShowType.HTMLBanner, TimeUtil.now() + 60 * 1000);
	}

	/**
	 * An ad that passes every showable rule: it ends in an hour and has one image named key +
	 * ".png". Each test switches off one field to break exactly one rule, and the budget is its
	 * weight in the pick.
	 */
	private static AdHeader ad(String key, long budget) {
		AdHeader ad = new AdHeader();
		ad.mAdKey = key;
		ad.mShowable = true;
		ad.mAd_EndTime = TimeUtil.now() + 60 * 60 * 1000;
		ad.mAd_DailyBudget = budget;
		ad.mAdHTMLBannerImageIDXs.add(key + ".png");
		return ad;
	}

	/**
	 * Makes an empty file at the cache path; the showable check passes on such files, so only the
	 * file's existence matters.
	 */
	private static void cache(int type, String key) throws Exception {
		new FileOutputStream(Manager_Cache.getFilePath_Cache(type, key)).close();
	}

	/**
	 * Each ad is added to the session in its own getInstance/release pair, and then its page and
	 * its first image are cached.
	 */
	private static void hold(AdHeader... ads) throws Exception {
		try {
			for (AdHeader ad : ads) {
				AdSession.getInstance().mShalWeAd.mAdHeaders.add(ad);
				AdSession.release();
				cache(5, ad.mAdKey);
				cache(6, ad.mAdHTMLBannerImageIDXs.get(0));
			}
		} finally {
			AdSession.getInstance();
		}
		AdSession.release();
	}

	/**
	 * Keys in the order getShowableAds returns them, so the assertions also check that insertion
	 * order is kept.
	 */
	private static List<String> showable() {
		List<String> keys = new ArrayList<String>();
		for (AdHeader ad : AdRepository.getShowableAds(AdShowType.HTMLBanner)) {
			keys.add(ad.mAdKey);
		}
		return keys;
	}

	/**
	 * Marks the location as known and releases the session, so the next showable() call uses these
	 * coordinates.
	 */
	private static void deviceAt(double latitude, double longitude) {
		try {
			AdSession session = AdSession.getInstance();
			session.mDevice_Local.mLastKnownLocation.mKnowLocation = true;
			session.mDevice_Local.mLastKnownLocation.mLatitude = latitude;
			session.mDevice_Local.mLastKnownLocation.mLongtitude = longitude;
		} finally {
			AdSession.release();
		}
	}

	@Test
	public void onlyShowableLiveCachedAdsOfTheType() throws Exception {
		AdHeader hidden = ad("hidden", 1);
		hidden.mShowable = false;
		AdHeader ended = ad("ended", 1);
		ended.mAd_EndTime = TimeUtil.now() - 1;
		AdHeader full = ad("full", 1);
		full.mShowType = AdShowType.Full;
		hold(ad("ok", 1), hidden, ended, full);
		// This ad has its page cached but not its image, so a missing first image alone drops it.
		AdHeader noImage = ad("noimage", 1);
		AdSession.getInstance().mShalWeAd.mAdHeaders.add(noImage);
		AdSession.release();
		cache(5, "noimage");

		assertEquals(Arrays.asList("ok"), showable());
	}

	@Test
	public void geoTargetedAdsOnlyInsideTheirBox() throws Exception {
		AdHeader seoul = ad("seoul", 1);
		seoul.mGeoLocType = 1;
		seoul.mGeoLatitude = 37.5665;
		seoul.mGeoLongtitude = 126.978;
		// With radius 5, the box reaches 5 * interpolateX(latitude) north and south and 5 *
		// interpolateY(latitude) east and west, as the edge checks below use.
		seoul.mGeoRadius = 5;
		hold(ad("plain", 1), seoul);

		// location unknown: geo-targeted ads are left out
		assertEquals(Arrays.asList("plain"), showable());
		// 37.57 is 0.0035 from the centre's latitude and counts as inside; 37.70 is 0.1335 away
		// and falls outside.
		deviceAt(37.57, 126.98);
		assertEquals(Arrays.asList("plain", "seoul"), showable());
		deviceAt(37.70, 126.98);
		assertEquals(Arrays.asList("plain"), showable());
		// the box's edges are outside
		deviceAt(37.5665 - 5 * ServerConfig.interpolateX(37.5665), 126.978);
		assertEquals(Arrays.asList("plain"), showable());
		deviceAt(37.5665, 126.978 + 5 * ServerConfig.interpolateY(37.5665));
		assertEquals(Arrays.asList("plain"), showable());

		// offline the box is not checked
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device is offline. The seoul ad then comes back even though
		// the device still sits on the box's edge.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(Arrays.asList("plain", "seoul"), showable());
	}

	@Test
	public void pickIsWeightedByDailyBudget() {
		AdHeaderCollection one = new AdHeaderCollection();
		AdHeader only = ad("only", 0);
		one.add(only);
		// With one ad, that ad is returned even when its budget is 0.
		assertSame(only, AdRepository.pickWeightedAd(one));

		// budgets 100 and 300: the first about one time in four (draws 0 to 100 of 0 to 399)
		AdHeaderCollection ads = new AdHeaderCollection();
		ads.add(ad("small", 100));
		ads.add(ad("large", 300));
		int small = 0;
		for (int i = 0; i < 2000; ++i) {
			if (AdRepository.pickWeightedAd(ads).mAdKey.equals("small")) {
				small++;
			}
		}
		// The expected count is 2000 * 100 / 400 = 500; the bounds allow 100 either way for
		// chance.
		assertTrue(400 < small && small < 600);

		// no budget at all: the first
		ads.get(0).mAd_DailyBudget = 0;
		ads.get(1).mAd_DailyBudget = 0;
		assertEquals("small", AdRepository.pickWeightedAd(ads).mAdKey);
	}
}
