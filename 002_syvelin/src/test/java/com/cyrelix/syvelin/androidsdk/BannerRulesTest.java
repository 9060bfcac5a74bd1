package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.types.AdType;
import com.cyrelix.syvelin.types.ContentType;
import com.cyrelix.syvelin.util.TimeUtil;
import com.jm.co.shallwead.sdk.Manager_Cache;
import com.jm.co.shallwead.sdk.ShallWeAdBannerListener;
import com.jm.co.shallwead.sdk.compress.Compressor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the banner jobs rest on: the next-ad choice, the click routing by link kind, the
 * ten-failure listener rule and the 1-second click guard. No ad server runs here (its address is
 * a closed port), so every request the banner makes fails at once.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerRulesTest {
	private Activity activity;
	private SyveLinBanner banner;
	private final List<Boolean> results = new ArrayList<Boolean>();

	/** An ad slot that records its clicks. */
	private static final class CountingItem extends BannerAdItem {
		int clicks = 0;

		CountingItem(SyveLinBanner banner, AdHeader header) {
			super(banner, header, new View(banner.getContext()));
		}

		@Override
		void showAd() {
		}

		@Override
		void onClickAd() {
			clicks++;
		}
	}

	@Before
	public void setUp() throws Exception {
		System.setProperty("syvelin.server", "127.0.0.1:1");
		// SyveLin keeps the first application context in a static; each test has a new one.
		Field context = SyveLin.class.getDeclaredField("appContext");
		context.setAccessible(true);
		context.set(null, null);
		SyveLinBanner.pendingAd = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new SyveLinBanner(activity, new ShallWeAdBannerListener() {
			@Override
			public void onShowBannerResult(boolean succeeded) {
				results.add(succeeded);
			}
		});
		// The views the builder makes, without running it, so that no ad is shown on its own.
		banner.adContainer = new FrameLayout(activity);
		banner.fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
		banner.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		banner.wellConstructed = true;
	}

	@After
	public void tearDown() {
		banner.destroy();
	}

	private static AdHeader ad(String key, String link) {
		AdHeader header = new AdHeader();
		header.mAdKey = key;
		header.mLinkURL = link;
		header.mShowable = true;
		header.mAd_EndTime = TimeUtil.now() + 3600000L;
		header.mAd_DailyBudget = 100;
		return header;
	}

	// An HTML banner whose page is in the cache, as the server would have sent it.
	private static AdHeader cachedHtmlAd(String key, String link) throws Exception {
		FileOutputStream out = new FileOutputStream(Manager_Cache.getFilePath_Cache(5, key));
		out.write(Compressor.compress("<html><body>ad</body></html>".getBytes("UTF-8")));
		out.close();
		return ad(key, link);
	}

	@Test
	public void nextAdSkipsTheShownHtmlAdAndFallsBackToNewsThenArounders() throws Exception {
		AdSession session = AdSession.getInstance();
		try {
			session.mShalWeAd.mAdHeaders.add(cachedHtmlAd("html1", "http://a.example/"));
			session.mShalWeAd.mAdHeaders.add(cachedHtmlAd("html2", "http://b.example/"));
			AdHeader uncached = ad("html3", "http://c.example/");
			session.mShalWeAd.mAdHeaders.add(uncached);
			AdSession.persist();
		} finally {
			AdSession.release();
		}
		// Two showable HTML ads (the third has no page): the one on screen is never picked again.
		banner.currentAd = ad("html1", "");
		for (int i = 0; i < 20; i++) {
			assertEquals("html2", banner.pickNextAd().mAdKey);
		}

		session = AdSession.getInstance();
		try {
			session.mShalWeAd.mAdHeaders.clear();
			session.mCityNews.mNews = ad("news", "");
			session.mCityNews.mNews.mAdType = AdType.CityNews;
			session.mCityNews.mNews.mAdHTMLBannerImageIDXs.add("line_%%%_http://news.example/1");
			session.mCityNews.mLastUpdateTime = TimeUtil.now() - 1000;
			AdSession.persist();
		} finally {
			AdSession.release();
		}
		// No HTML ad: the news held in the session, while it is younger than ten minutes.
		assertEquals("news", banner.pickNextAd().mAdKey);

		session = AdSession.getInstance();
		try {
			session.mCityNews.mLastUpdateTime = TimeUtil.now() - 700000L;
			AdHeader arounder = ad("arounder", "http://shop.example/");
			arounder.setImageUrls("", "");
			session.mArounders.mArounders.add(arounder);
			session.mArounders.mLastUpdateTime = TimeUtil.now() - 1000;
			AdSession.persist();
		} finally {
			AdSession.release();
		}
		// Stale news and no HTML ad: the Arounders ad.
		assertEquals("arounder", banner.pickNextAd().mAdKey);
	}

	@Test
	public void clickGoesByLinkKind() throws Exception {
		AdHeader market = cachedHtmlAd("market", "https://play.google.com/store/apps/details?id=com.example.game");
		new HtmlBannerView(banner, market).onClickAd();
		assertEquals("market://details?id=com.example.game", nextStarted().getDataString());

		AdHeader tstore = cachedHtmlAd("tstore", "tstore://0000123456");
		new HtmlBannerView(banner, tstore).onClickAd();
		assertEquals("tstore://MULTI_DOWNLOAD/1/0000123456/0/0/0/0/0CTXX", nextStarted().getDataString());

		// run: starts the named app when it is installed, and nothing otherwise.
		new HtmlBannerView(banner, cachedHtmlAd("run", "run:com.example.missing")).onClickAd();
		assertNull(nextStarted());
		new HtmlBannerView(banner, cachedHtmlAd("other", "ftp://files.example/")).onClickAd();
		assertNull(nextStarted());
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listenerHearsSuccessEachTimeAndFailureOnlyOnTheTenthInARow() {
		banner.currentAd = null;
		for (int i = 0; i < 9; i++) {
			banner.run();
		}
		assertEquals("[]", results.toString());
		banner.run();
		assertEquals("[false]", results.toString());
		// The count starts over, and a show in between starts it over too.
		for (int i = 0; i < 5; i++) {
			banner.run();
		}
		AdHeader shown = ad("arounder", "http://shop.example/");
		shown.setImageUrls("", "");
		banner.currentAd = shown;
		banner.run();
		assertEquals("[false, true]", results.toString());
		banner.currentAd = null;
		for (int i = 0; i < 9; i++) {
			banner.run();
		}
		assertEquals("[false, true]", results.toString());
		banner.run();
		assertEquals("[false, true, false]", results.toString());
	}

	@Test
	public void clicksWithinASecondOfTheShowAreIgnored() {
		AdHeader header = ad("html1", "http://a.example/");
		banner.currentAd = header;
		CountingItem item = new CountingItem(banner, header);
		banner.adViews[banner.getCurrentIndex()] = item;

		banner.lastShowTime = TimeUtil.now() - 500;
		banner.onClick(banner);
		assertEquals(0, item.clicks);
		banner.lastShowTime = TimeUtil.now() - 1500;
		banner.onClick(banner);
		assertEquals(1, item.clicks);

		// An ad without content does not answer.
		header.mContentType = ContentType.None;
		banner.onClick(banner);
		assertEquals(1, item.clicks);

		// Offline, the user is told so instead.
		header.mContentType = ContentType.LinkURL;
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		banner.onClick(banner);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, item.clicks);
		assertEquals("현재 인터넷에 연결되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
	}
}
