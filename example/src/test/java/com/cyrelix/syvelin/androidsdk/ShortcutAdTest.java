/*
 * Robolectric tests drive SyveLin.requestShortCutAd and check what the user and the adServer
 * fixture see for five cases: confirm, cancel, an icon that will not decode, no ad that fits the
 * device, and an unreachable server. Every request passes the same dismiss listener, whose counter
 * lets the failure tests prove that the caller is told even when no dialog appears. The
 * requestDialog helper returns only after the dialog exists and its icon is bound, so a test can
 * press its buttons straight away. The adServer records view reports and content events, and the
 * tests poll it with await.
 */
package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import com.selnolio.stubs.syvelin.SyveLinServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SyveLin.requestShortCutAd against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutAdTest extends HostTestBase {
	/**
	 * Gives each test a fresh folder that is deleted afterwards; only the undecodable-icon test
	 * uses it, to build its own server data.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void start() throws Exception {
		// Runs before every test; the undecodable-icon test later stops these servers and starts
		// new ones on its own data.
		startSdk();
	}

	/**
	 * Counts onDismiss calls; the two failure tests wait for exactly 1, so a repeated call would
	 * fail them.
	 */
	private final AtomicInteger dismissed = new AtomicInteger();
	private final DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			dismissed.incrementAndGet();
		}
	};

	/**
	 * Waits in two steps, first for any dialog and then for the icon drawable, because the banner
	 * and icon arrive after the dialog is shown.
	 */
	private AlertDialog requestDialog(Activity activity) throws Exception {
		SyveLin.requestShortCutAd(activity, listener);
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		final ShortcutAdView view = (ShortcutAdView) shadowOf(dialog).getView();
		// the banner and icon come by CacheRequest (types 30, 31) and the icon is bound and shown
		assertTrue(await(() -> view.imageView.getDrawable() != null));
		assertNotNull(view.bannerBitmap);
		// assertSame needs the very Bitmap object the view holds, not just an equal image.
		assertSame(view.iconBitmap, ((BitmapDrawable) view.imageView.getDrawable()).getBitmap());
		// The height check below expects the view to have been laid out once this call returns.
		await(() -> true);
		assertTrue(view.imageView.getHeight() > 0);
		return dialog;
	}

	@Test
	public void confirmInstallsShortcutAndOpensLink() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AlertDialog dialog = requestDialog(activity);
		assertEquals("추천 무료 app", shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> true);

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://news.example.com/today", opened.getDataString());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the newest broadcast is checked, so broadcasts sent earlier in the run do not
		// matter.
		Intent shortcut = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("오늘의 뉴스", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		assertFalse(dialog.isShowing());
		// the shown ad (forced view report) and the install event reach the server
		assertTrue(await(() -> adServer.contentEvents().contains("shortcut-news:3600031")));
		assertTrue(await(() -> adServer.views().size() == 1));
		assertEquals("shortcut-news", adServer.views().get(0).mAdKey);
	}

	@Test
	public void cancelClosesWithoutShortcut() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AlertDialog dialog = requestDialog(activity);
		// The count before the click lets the test show that cancelling sends no shortcut
		// broadcast.
		int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> true);

		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		// The test expects the view to drop its icon bitmap when cancelled.
		assertNull(((ShortcutAdView) shadowOf(dialog).getView()).iconBitmap);
	}

	@Test
	public void undecodableIconLeavesTheDialogWithoutImage() throws Exception {
		// Builds a server data folder: three files copied from the SyveLinServer resources, plus
		// an icon file of three bytes that are no image.
		File data = folder.newFolder();
		for (String name : new String[] {"ads.txt", "apps.txt", "shortcut-news_banner.png"}) {
			Files.copy(SyveLinServer.class.getClassLoader().getResourceAsStream("syvelin-server/" + name), new File(data, name).toPath());
		}
		Files.write(new File(data, "shortcut-news_icon.png").toPath(), new byte[] {1, 2, 3});
		// bytes that are no image decode to null, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Both running servers are replaced by ones serving the new folder, and the SDK is
		// initialised again after the restart.
		adServer.stop();
		arounders.stop();
		startServers(data);
		SyveLin.initialize(RuntimeEnvironment.getApplication());

		SyveLin.requestShortCutAd(Robolectric.setupActivity(Activity.class), listener);
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShortcutAdView view = (ShortcutAdView) shadowOf(dialog).getView();
		// The private loader thread is joined so that icon loading has finished; without the join
		// a null drawable could just mean the icon had not arrived yet.
		Field loader = ShortcutAdView.class.getDeclaredField("loaderThread");
		loader.setAccessible(true);
		((Thread) loader.get(view)).join();
		await(() -> true);

		assertNotNull(view.bannerBitmap);
		// The banner loads and the dialog stays open even though the icon failed to decode.
		assertNull(view.imageView.getDrawable());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void noQualifyingAdTellsOnDismiss() throws Exception {
		// the only shortcut ad is for devices without this package
		PackageInfo news = new PackageInfo();
		news.packageName = "com.example.news";
		news.applicationInfo = new android.content.pm.ApplicationInfo();
		news.applicationInfo.packageName = news.packageName;
		// With com.example.news installed, the request finds no ad, which the next lines check.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(news);

		SyveLin.requestShortCutAd(Robolectric.setupActivity(Activity.class), listener);

		// The listener fires once and no dialog is ever created.
		assertTrue(await(() -> dismissed.get() == 1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the empty view is reported as such
		assertTrue(await(() -> adServer.views().size() == 1));
		// An empty ad key is what the fixture records for a request that showed nothing.
		assertEquals("", adServer.views().get(0).mAdKey);
	}

	@Test
	public void unreachableServerStillTellsOnDismiss() throws Exception {
		// With the adServer down, the request must still end in one dismiss call and no dialog.
		adServer.stop();

		SyveLin.requestShortCutAd(Robolectric.setupActivity(Activity.class), listener);

		assertTrue(await(() -> dismissed.get() == 1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
