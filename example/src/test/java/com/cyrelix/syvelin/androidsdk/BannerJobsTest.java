/*
 * The tests start the two local servers through HostTestBase, launch the example activity and
 * drive its SyveLinBanner on Robolectric's main looper. They then check the banner's fields, the
 * stored AdSession and the events the ad server recorded. Every AdSession.getInstance() is paired
 * with AdSession.release() in a finally block, so the session is handed back even when an
 * assertion fails. The tests cover registration and HTML ad rotation, clicks into SyveLinActivity
 * or a market link, the ArounderBannerView and its location dialog, a failed ArounderFetchThread
 * run, and the city-news line view.
 */
package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelix.syvelin.example.ExampleActivity;
import com.cyrelix.syvelin.example.R;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.types.AdType;
import com.cyrelix.syvelin.util.TimeUtil;
import com.cyrelix.syvelin.view.CanvasView;
import com.jm.co.shallwead.sdk.Manager_Cache;
import com.jm.co.shallwead.sdk.ShallWeAdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The banner jobs as the example host runs them, against the ad server and Arounders stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerJobsTest extends HostTestBase {
	/**
	 * Gives each test a new directory that is deleted after it; noBannerAds writes its data files
	 * there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * onShowBannerResult writes "shown" into the status line only on success, so this becomes true
	 * once the first ad has been shown.
	 */
	private boolean shown() {
		return ((TextView) host.get().findViewById(R.id.status_text)).getText().toString().contains("shown");
	}

	// An ad server with no banner ads, so the banner turns to Arounders and news.
	private File noBannerAds() throws Exception {
		// ads.txt is created and closed at once, leaving it empty; apps.txt gets a single line.
		File data = folder.newFolder();
		new FileWriter(new File(data, "ads.txt")).close();
		FileWriter apps = new FileWriter(new File(data, "apps.txt"));
		apps.write("syvelin-example-app\n");
		apps.close();
		return data;
	}

	/**
	 * getDeclaredField looks only at the owner's own class, not its superclasses. The unchecked
	 * cast means a wrong type surfaces as a ClassCastException where the caller assigns the
	 * result.
	 */
	private static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	@Test
	public void bannerRegistersSyncsShowsHtmlAdRefreshesAndStops() throws Exception {
		// Null makes the ad server use its own data folder.
		startServers(null);
		launch();
		SyveLinBanner banner = banner();
		assertTrue(waitFor(30000, () -> banner.wellConstructed));
		// The default ad is up until the first ad's page has loaded.
		assertNotNull(banner.adLayout.getBackground());
		assertTrue(waitFor(60000, this::shown));

		AdSession session = AdSession.getInstance();
		try {
			assertTrue(session.mDevice_Local.mDeviceIDX > 0);
			assertTrue(session.mShalWeAd.mAdHeaders.size() >= 2);
		} finally {
			AdSession.release();
		}
		// Kept so the next refresh can be checked to show a different ad.
		AdHeader first = banner.currentAd;
		assertEquals(AdType.HTML, first.getAdType());
		// The ad's file must already be in the cache, under its key, by the time it is shown.
		assertTrue(Manager_Cache.isFileExist(5, first.mAdKey));
		WebView page = (WebView) banner.adViews[banner.getCurrentIndex()].adView;
		// The page was loaded from a string with a base URL, not from a URL, so its data is
		// checked for markup.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<"));
		// Registering the banner set the receiver's alarm.
		AlarmManager alarms = (AlarmManager) banner.getContext().getSystemService(Context.ALARM_SERVICE);
		// The receiver's alarm repeats at exactly getInterval().
		assertEquals(SyveLinReceiver.getInterval(), shadowOf(alarms).getNextScheduledAlarm().interval);

		// Robolectric has no web engine: the page is reported loaded, as the engine would.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		// Two 300 ms draws let the swap animation finish, and only after that is the default ad
		// layout dropped to null.
		drawScreen(300);
		drawScreen(300);
		assertNull(banner.adLayout);

		// The next refresh comes getReadTimeout() after the show, with the other showable ad.
		long shownAt = banner.lastShowTime;
		assertTrue(waitFor(30000, () -> banner.lastShowTime != shownAt));
		// The gap is allowed 100 ms of slack below getReadTimeout(). The keys differ because at
		// least two headers were synced.
		assertTrue(banner.lastShowTime - shownAt >= SyveLin.getReadTimeout() - 100);
		assertFalse(first.mAdKey.equals(banner.currentAd.mAdKey));

		// Destroying the activity reaches banner.destroy() through onDestroy. Setting host to null
		// stops stopAll from destroying it a second time.
		host.pause().stop().destroy();
		host = null;
		assertFalse(banner.wellConstructed);
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void deviceWithoutTelephonyRegisters() throws Exception {
		startServers(null);
		// This wrapper returns null for the telephony service and itself as the application
		// context, so initialize keeps the wrapper and sees no telephony.
		Context tablet = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Object getSystemService(String name) {
				return Context.TELEPHONY_SERVICE.equals(name) ? null : super.getSystemService(name);
			}

			@Override
			public Context getApplicationContext() {
				return this;
			}
		};
		SyveLin.initialize(tablet);
		// Registration must still succeed and leave a device index above zero.
		assertTrue(SyveLin.checkGoodForJob());
		AdSession session = AdSession.getInstance();
		try {
			assertTrue(session.mDevice_Local.mDeviceIDX > 0);
		} finally {
			AdSession.release();
		}
	}

	@Test
	public void clickOpensBrowserOrMarketAndKeepsInstallCheckAd() throws Exception {
		startServers(null);
		ExampleActivity activity = launch();
		assertTrue(waitFor(60000, this::shown));

		// showNow sets pendingAd and triggers showNextAd, so this ad is shown regardless of
		// rotation.
		showNow(AdRepository.findAdHeader("html-welcome"));
		clickBanner();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShallWeAdActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("html-welcome", open.getStringExtra("AdKey"));

		// setup() runs create, start and resume; the in-app browser is read from the host's field.
		ShallWeAdActivity browserHost = Robolectric.buildActivity(ShallWeAdActivity.class, open).setup().get();
		SyveLinActivity browser = field(browserHost, "browser");
		ShadowWebView web = shadowOf((WebView) browser.webView);
		assertEquals("https://www.example.com/syvelin/welcome", web.getLastLoadedUrl());
		// The back button stays disabled until there is history to go back to.
		assertFalse(browser.backButton.isEnabled());
		// At 40% progress the overlay and the bar are visible and the content is hidden; at 100%
		// this is reversed.
		web.getWebChromeClient().onProgressChanged(browser.webView, 40);
		assertEquals(View.VISIBLE, browser.loadingOverlay.getVisibility());
		assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
		assertEquals(View.GONE, browser.contentArea.getVisibility());
		// Two history entries give the view a page to go back to, so back is enabled once loading
		// completes.
		web.pushEntryToHistory("https://www.example.com/syvelin/welcome");
		web.pushEntryToHistory("https://www.example.com/syvelin/next");
		web.getWebChromeClient().onProgressChanged(browser.webView, 100);
		assertEquals(View.GONE, browser.loadingOverlay.getVisibility());
		assertEquals(View.VISIBLE, browser.contentArea.getVisibility());
		assertTrue(browser.backButton.isEnabled());
		browser.backButton.performClick();
		assertEquals(1, web.getGoBackInvocations());
		browser.reloadButton.performClick();
		assertEquals(1, web.getReloadInvocations());
		browser.rankingButton.performClick();
		assertTrue(web.getLastLoadedUrl().endsWith("#APP_Ranking_Android"));
		// Pages stay in the browser; other schemes go to their app.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, "https://www.example.com/a"));
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(browser.webView, "market://details?id=com.example.a"));
		assertEquals("market://details?id=com.example.a", shadowOf(browserHost).getNextStartedActivity().getDataString());
		// The exit button finishes the hosting activity.
		browser.exitButton.performClick();
		assertTrue(browserHost.isFinishing());

		// This ad's click opens its market link directly instead of the browser, and stores the ad
		// first in the install list.
		showNow(AdRepository.findAdHeader("html-game"));
		clickBanner();
		assertEquals("market://details?id=com.example.puzzlegame", shadowOf(activity).getNextStartedActivity().getDataString());
		AdSession session = AdSession.getInstance();
		try {
			assertEquals("html-game", ((AdHeader) session.mInstallAdList.mAdHeaders.get(0)).mAdKey);
		} finally {
			AdSession.release();
		}
		// Waits up to 10 s for the server to have logged this exact content event for html-game.
		assertTrue(waitFor(10000, () -> adServer.contentEvents().contains("html-game:3600011")));
	}

	@Test
	public void aroundersBannerOpensLinkOrAsksForLocation() throws Exception {
		startServers(noBannerAds());
		// Initializing before launch lets the position below be stored before the banner starts.
		SyveLin.initialize(RuntimeEnvironment.getApplication());
		AdSession session = AdSession.getInstance();
		try {
			session.mDevice_Local.mLastKnownLocation.mKnowLocation = true;
			session.mDevice_Local.mLastKnownLocation.mLatitude = 37.5663;
			session.mDevice_Local.mLastKnownLocation.mLongtitude = 126.9779;
		} finally {
			AdSession.release();
		}
		ExampleActivity activity = launch();
		SyveLinBanner banner = banner();
		// Polls the stored inventory until it holds exactly three entries.
		assertTrue(waitFor(60000, () -> {
			AdSession s = AdSession.getInstance();
			try {
				return s.mArounders.mArounders.size() == 3;
			} finally {
				AdSession.release();
			}
		}));
		// The images are in the cache; an ad shows once they are older than 10 s.
		for (String url : new String[] {"icon_coffee.png", "banner_coffee.png", "icon_noodle.png", "icon_books.png"}) {
			// The cache path is built from the second server's URL, with the request path replaced
			// by img/ and the file name.
			File image = new File(Manager_Cache.getFilePath_Cache(90, System.getProperty("arounders.url").replace("ad/adRequest.skp", "img/") + url));
			assertTrue(image.exists());
			// Setting the file to 11 s old puts it past the 10 s age rule.
			image.setLastModified(TimeUtil.now() - 11000);
		}
		assertTrue(waitFor(30000, () -> banner.adViews[banner.getCurrentIndex()] instanceof ArounderBannerView));
		CanvasView canvas = (CanvasView) banner.adViews[banner.getCurrentIndex()].adView;
		assertNotNull(((ImageView) canvas.getChildAt(0)).getDrawable());
		String link = banner.currentAd.mLinkURL;

		// Without the permission, a click opens the link most times and asks the rest.
		ArounderDialog dialog = null;
		boolean opened = false;
		// At most 80 clicks, stopping once both outcomes have been seen. ShadowDialog.reset()
		// before each click means getLatestDialog only returns a dialog opened by that click. The
		// dialog kept is the one from the first click that started no activity.
		for (int i = 0; i < 80 && (dialog == null || !opened); i++) {
			ShadowDialog.reset();
			clickBanner();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				assertEquals(link, started.getDataString());
				opened = true;
			} else if (dialog == null) {
				dialog = (ArounderDialog) ShadowDialog.getLatestDialog();
			}
		}
		assertTrue(opened);
		CanvasView content = field(dialog, "contentLayout");
		// The third child opens an alert with the title below, while the dialog itself stays open.
		content.getChildAt(2).performClick();
		assertEquals("위치 정보 이용 안내", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(dialog.isShowing());
		// The second child closes the dialog without opening the link.
		content.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A new dialog for the same ad: its fourth child opens the link, records the permission
		// and sends exactly one location permit to the server.
		dialog = new ArounderDialog(activity, banner.currentAd);
		dialog.show();
		((CanvasView) field(dialog, "contentLayout")).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(SyveLin.isLocationPermitted());
		assertTrue(waitFor(10000, () -> adServer.locationPermits().size() == 1));
	}

	@Test
	public void failedFetchKeepsTheInventory() throws Exception {
		// Only the SDK is started here; no activity is launched.
		startSdk();
		AdSession session = AdSession.getInstance();
		try {
			session.mDevice_Local.mLastKnownLocation.mKnowLocation = true;
			AdHeader ad = new AdHeader();
			ad.mAdKey = "YOUR_AD_KEY";
			session.mArounders.mArounders.add(ad);
			session.mArounders.mLastUpdateTime = 1000L;
		} finally {
			AdSession.release();
		}
		// With the second server stopped, the fetch request fails.
		arounders.stop();
		// run() is called directly on the test thread rather than started, so refreshThread is set
		// to that same thread.
		ArounderCache.refreshThread = Thread.currentThread();

		new ArounderFetchThread().run();

		session = AdSession.getInstance();
		try {
			// After the failure, the one stored entry and the update time of 1000 are both
			// unchanged.
			assertEquals(1, session.mArounders.mArounders.size());
			assertEquals(1000L, session.mArounders.mLastUpdateTime);
		} finally {
			AdSession.release();
		}
	}

	@Test
	public void cityNewsShowsLineByLineAndOpensTheCurrentLine() throws Exception {
		startServers(noBannerAds());
		SyveLin.initialize(RuntimeEnvironment.getApplication());
		AdSession session = AdSession.getInstance();
		try {
			AdHeader news = session.mCityNews.mNews;
			news.mAdKey = "citynews";
			news.mAdType = AdType.CityNews;
			// Each entry is a title, the _%%%_ separator, then a link. The test expects the title
			// on the line and the link to be opened.
			news.mAdHTMLBannerImageIDXs.add("시청 앞 광장 겨울 축제_%%%_http://news.example/1");
			news.mAdHTMLBannerImageIDXs.add("지하철 2호선 운행 재개_%%%_http://news.example/2");
			// The last update is set one second ago.
			session.mCityNews.mLastUpdateTime = TimeUtil.now() - 1000;
		} finally {
			AdSession.release();
		}
		ExampleActivity activity = launch();
		SyveLinBanner banner = banner();
		assertTrue(waitFor(30000, () -> banner.adViews[banner.getCurrentIndex()] instanceof CityNewsBannerView));
		NewsLineView[] lines = field(banner.adViews[banner.getCurrentIndex()], "newsLines");

		// First the title card: no line, nothing to open.
		clickBanner();
		assertNull(shadowOf(activity).getNextStartedActivity());
		String[] titles = {"시청 앞 광장 겨울 축제", "지하철 2호선 운행 재개"};
		for (int line = 1; line <= 2; line++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1818));
			TextView title = field(lines[line % 2], "titleLabel");
			assertEquals(titles[line - 1], title.getText().toString());
			clickBanner();
			assertEquals("http://news.example/" + line, shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}
}
