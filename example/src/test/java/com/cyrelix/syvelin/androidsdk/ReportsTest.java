package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrelix.syvelin.io.LocalFile;
import com.cyrelix.syvelin.model.AdQuery;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.TimeUtil;
import com.jm.co.shallwead.sdk.ExSDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Banner view time kept in the view file and flushed as AdKeysRequest, and content events
 * (ContentRequest), against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends HostTestBase {
	@Before
	public void start() throws Exception {
		startSdk();
	}

	private static File viewFile() throws Exception {
		return new File(ExSDKManager.getSyveLinVerDir(), "syvelin_ras");
	}

	// Views in the file, -1 while it is missing or being written.
	private static int kept() {
		try {
			AdHeaderCollection views = new AdHeaderCollection(AdQuery.class);
			LocalFile file = new LocalFile(viewFile(), "r");
			try {
				views.load(file);
			} finally {
				file.close();
			}
			return views.size();
		} catch (Exception e) {
			return -1;
		}
	}

	private static void keep(int count, long age) throws Exception {
		AdHeaderCollection views = new AdHeaderCollection(AdQuery.class);
		for (int i = 0; i < count; ++i) {
			AdQuery view = new AdQuery();
			view.mAdKey = "html-welcome";
			view.mDuration = 5000;
			views.add(view);
		}
		LocalFile file = new LocalFile(viewFile(), "rw");
		views.save(file);
		file.close();
		viewFile().setLastModified(TimeUtil.now() - age);
	}

	@Test
	public void viewsAreKeptThenFlushedAndEventsSent() throws Exception {
		AdViewFlusher.registerBannerView("html-welcome", 20000);
		assertTrue(await(() -> kept() == 1));
		assertTrue(adServer.views().isEmpty());

		AdViewFlusher.registerBannerView("html-game", 25000, true);
		assertTrue(await(() -> adServer.views().size() == 2));
		assertEquals("html-game", adServer.views().get(1).mAdKey);
		assertEquals(25000, adServer.views().get(1).mDuration);
		assertEquals("syvelin-example-app", adServer.views().get(1).mAppKey);
		assertFalse(viewFile().exists());

		AdViewFlusher.registerContentView("html-game", 20000);
		assertTrue(await(() -> adServer.contentEvents().contains("html-game:20000")));
	}

	@Test
	public void viewsRegisteredTogetherAreAllKept() throws Exception {
		for (int i = 0; i < 5; ++i) {
			AdViewFlusher.registerBannerView("html-welcome", 20000);
		}
		assertTrue(await(() -> kept() == 5));
	}

	@Test
	public void flushThresholds() throws Exception {
		// under two seconds a view is dropped
		AdViewFlusher.registerBannerView("html-welcome", 1999, true);
		// ten fresh views and this one stay (11 but not six hours old)
		keep(10, 60 * 60 * 1000L);
		AdViewFlusher.registerBannerView("html-welcome", 20000);
		assertTrue(await(() -> kept() == 11));
		assertTrue(adServer.views().isEmpty());

		// eleven views older than six hours go
		keep(10, 7 * 60 * 60 * 1000L);
		AdViewFlusher.registerBannerView("html-welcome", 20000);
		assertTrue(await(() -> adServer.views().size() == 11));

		// 47 views go whatever their age
		keep(46, 0);
		AdViewFlusher.registerBannerView("html-welcome", 20000);
		assertTrue(await(() -> adServer.views().size() == 11 + 47));
		assertFalse(viewFile().exists());
	}
}
