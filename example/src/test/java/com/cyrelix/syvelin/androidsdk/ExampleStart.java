package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.cyrelix.syvelin.example.R;
import com.cyrelix.syvelin.model.AdHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Runs the example host under Robolectric against the stand-ins: prints the registration, the ads
 * synced, the ad shown and the listener's result, and writes the screen to target/example.png.
 * mvn -q -pl example -am test -Dtest=ExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart extends HostTestBase {
	@Test
	public void run() throws Exception {
		startServers(null);
		launch();
		System.out.println("== SyveLin example: ad server stand-in " + System.getProperty("syvelin.server")
				+ ", Arounders stand-in " + System.getProperty("arounders.url"));
		final TextView status = (TextView) host.get().findViewById(R.id.status_text);
		boolean shown = waitFor(60000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return status.getText().toString().contains("shown");
			}
		});
		AdSession session = AdSession.getInstance();
		try {
			System.out.println("registration: device " + session.mDevice_Local.mDeviceIDX + ", country "
					+ session.mDevice_Local.mLastKnownCountryISO);
			System.out.println("ads synced: " + session.mShalWeAd.mAdHeaders.size());
		} finally {
			AdSession.release();
		}
		SyveLinBanner banner = banner();
		AdHeader ad = banner.currentAd;
		System.out.println("ad shown: " + (ad == null ? "none" : ad.mAdKey + " \"" + ad.mTitle + "\" (" + ad.getAdType() + ", " + ad.mLinkURL + ")"));
		if (banner.adViews[banner.getCurrentIndex()].adView instanceof WebView) {
			// Robolectric has no web engine: the page is reported loaded, which starts the swap.
			WebView page = (WebView) banner.adViews[banner.getCurrentIndex()].adView;
			System.out.println("banner page: " + shadowOf(page).getLastLoadDataWithBaseURL().data.length()
					+ " characters of HTML from the cache (no web engine here to draw it)");
			shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		}
		drawScreen(400);
		File png = new File("target/example.png");
		writePng(drawScreen(400), png);
		System.out.println("listener: " + status.getText());
		System.out.println("screen: " + png.getAbsolutePath());
		assertTrue(shown);
	}
}
