/*
 * Checks that AdSession is held by count and saved to "syvelin_data" in the SDK's version folder.
 * Nested getInstance calls return one object, and the file is written only when the last release
 * brings the count back to zero. An unreadable file is deleted on the next acquire, and a fresh
 * session takes its place.
 */
package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyrelix.syvelin.model.AdHeader;
import com.jm.co.shallwead.sdk.ExSDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The shared session is written on its last release and read on the next acquire; a broken
 * file is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSessionTest {
	private File file;

	@Before
	public void setUp() throws Exception {
		Sdk.start();
		// The session's file, in the per-version folder that ExSDKManager creates if it is
		// missing.
		file = new File(ExSDKManager.getSyveLinVerDir(), "syvelin_data");
	}

	@Test
	public void savedOnLastReleaseAndLoadedOnNextAcquire() {
		AdSession session = AdSession.getInstance();
		// The second acquire returns the same object and raises the count to two, so two releases
		// are needed before anything is written.
		assertSame(session, AdSession.getInstance());
		session.mDevice_Local.mDeviceIDX = 42;
		AdHeader ad = new AdHeader();
		ad.mAdKey = "html-welcome";
		ad.mAdHTMLBannerImageIDXs.add("img_welcome.png");
		session.mShalWeAd.mAdHeaders.add(ad);
		AdSession.release();
		// still held: nothing written yet
		assertFalse(file.exists());
		AdSession.release();
		assertTrue(file.exists());

		AdSession loaded = AdSession.getInstance();
		try {
			assertEquals(42, loaded.mDevice_Local.mDeviceIDX);
			AdHeader read = loaded.mShalWeAd.mAdHeaders.get(0);
			assertEquals("html-welcome", read.mAdKey);
			assertEquals(Arrays.asList("img_welcome.png"), read.mAdHTMLBannerImageIDXs);
		} finally {
			AdSession.release();
		}
	}

	@Test
	public void brokenFileIsDropped() throws Exception {
		byte[] junk = new byte[200];
		// 200 identical bytes that the loader cannot read as a session.
		Arrays.fill(junk, (byte) 0x7f);
		FileOutputStream out = new FileOutputStream(file);
		out.write(junk);
		out.close();

		AdSession session = AdSession.getInstance();
		assertFalse(file.exists());
		// A fresh session has device index -1 and no ads, which shows the broken file's contents
		// were dropped entirely.
		assertEquals(-1, session.mDevice_Local.mDeviceIDX);
		assertEquals(0, session.mShalWeAd.mAdHeaders.size());
		AdSession.release();
		// the fresh session is written back
		assertTrue(file.length() > 0);
	}
}
