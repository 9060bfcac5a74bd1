/*
 * The tests store a next-run time in AdRepository, ask AdDownloader or ShowableFetcher to run,
 * wait until both have no live instance, and then check whether that time was kept or replaced.
 * Sdk.start points the SDK at a closed local port, so a run that goes ahead fails at once and
 * writes a new time. An unchanged value therefore shows that the run was skipped.
 */
package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrelix.syvelin.types.AdShowType;
import com.cyrelix.syvelin.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The windows in which AdDownloader and ShowableFetcher skip a run. A run here always fails (no
 * server), which sets the next time: downloads one hour on, showable checks one minute on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * One hour in milliseconds, matching the millisecond clock that TimeUtil.now() is compared
	 * with below.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	@Before
	public void setUp() throws Exception {
		Sdk.start();
	}

	/**
	 * Both workers count as finished once their static instance field is null again.
	 */
	private static boolean idle() throws Exception {
		return running(AdDownloader.class) == null && running(ShowableFetcher.class) == null;
	}

	/**
	 * Reads a static field by reflection, so get(null) needs no object. A class with no field
	 * named instance throws NoSuchFieldException.
	 */
	private static Object running(Class type) throws Exception {
		Field field = type.getDeclaredField("instance");
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void downloadSkipsOnlyWithinTheComingDay() throws Exception {
		// 23 hours ahead lies within the coming day, so the download is skipped and the stored
		// time must come back exactly equal.
		long next = TimeUtil.now() + 23 * HOUR;
		AdRepository.setDownloadableTime(AdShowType.HTMLBanner, next);
		AdDownloader.scheduleDownload(AdShowType.HTMLBanner);
		assertTrue(Sdk.await(ScheduleTest::idle));
		assertEquals(next, AdRepository.getDownloadableTime(AdShowType.HTMLBanner));

		// 25 hours ahead is past the day window, so the download runs and fails, and the time
		// drops to about an hour from now. The check below, under two hours, can only pass if the
		// run happened.
		AdRepository.setDownloadableTime(AdShowType.HTMLBanner, TimeUtil.now() + 25 * HOUR);
		AdDownloader.scheduleDownload(AdShowType.HTMLBanner);
		assertTrue(Sdk.await(() -> idle() && AdRepository.getDownloadableTime(AdShowType.HTMLBanner) < TimeUtil.now() + 2 * HOUR));
	}

	@Test
	public void showableCheckSkipsOnlyWithinFiveMinutes() throws Exception {
		// Four minutes ahead is inside the five-minute window, so the check is skipped and next
		// stays untouched.
		long next = TimeUtil.now() + 4 * 60 * 1000L;
		AdRepository.setShowableTime(AdShowType.HTMLBanner, next);
		AdRepository.setDownloadableTime(AdShowType.HTMLBanner, TimeUtil.now() + 2 * HOUR);
		ShowableFetcher.requestShowable(AdShowType.HTMLBanner);
		assertTrue(Sdk.await(ScheduleTest::idle));
		assertEquals(next, AdRepository.getShowableTime(AdShowType.HTMLBanner));

		// due: it runs, fails, and asks again in a minute
		AdRepository.setShowableTime(AdShowType.HTMLBanner, TimeUtil.now() - 1);
		ShowableFetcher.requestShowable(AdShowType.HTMLBanner);
		// The time was set to now minus 1. Becoming later than now proves the failed run replaced
		// it, and the next line bounds it to one minute ahead.
		assertTrue(Sdk.await(() -> idle() && AdRepository.getShowableTime(AdShowType.HTMLBanner) > TimeUtil.now()));
		assertTrue(AdRepository.getShowableTime(AdShowType.HTMLBanner) <= TimeUtil.now() + 60 * 1000L);
	}
}
