package com.cyrelix.syvelin.androidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.cyrelix.syvelin.example.ExampleActivity;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.example.R;
import com.selnolio.stubs.arounders.AroundersServer;
import com.selnolio.stubs.syvelin.SyveLinServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The example host, or the SDK alone, run against both stand-ins, on free ports of this machine.
 * The SDK keeps its context, its downloaders, its Arounders fetch and its next ad for the life of
 * the process, and every test is a new app, so they are cleared first.
 */
abstract class HostTestBase {
	SyveLinServer adServer;
	AroundersServer arounders;
	ActivityController<ExampleActivity> host;

	/** adData null: the ad server's own data folder. */
	final void startServers(File adData) throws Exception {
		adServer = new SyveLinServer(adData);
		System.setProperty("syvelin.server", "127.0.0.1:" + adServer.start(0));
		arounders = new AroundersServer();
		System.setProperty("arounders.url", "http://127.0.0.1:" + arounders.start(0) + "/ad/adRequest.skp");
		setStatic(SyveLin.class, "appContext", null);
		setStatic(AdDownloader.class, "instance", null);
		setStatic(ShowableFetcher.class, "instance", null);
		ArounderCache.refreshThread = null;
		SyveLinBanner.pendingAd = null;
		LocationResolver.locationManager = null;
	}

	/** The stand-ins, and the SDK initialized for the test's application as a host app does. */
	final void startSdk() throws Exception {
		startServers(null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SyveLin.initialize(app);
	}

	static void setStatic(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@After
	public final void stopAll() throws Exception {
		if (host != null) {
			host.pause().stop().destroy();
		}
		adServer.stop();
		arounders.stop();
	}

	final ExampleActivity launch() {
		host = Robolectric.buildActivity(ExampleActivity.class).setup();
		return host.get();
	}

	final SyveLinBanner banner() {
		return (SyveLinBanner) ((FrameLayout) host.get().findViewById(R.id.banner_container)).getChildAt(0);
	}

	/** Runs the main thread's tasks until the condition holds; false after the timeout. */
	static boolean waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs the main looper, its clock going along, until the condition holds (10 s at most). */
	static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; ++i) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Shows the given ad next, as the banner's own refresh would. */
	final void showNow(AdHeader ad) throws Exception {
		SyveLinBanner.pendingAd = ad;
		banner().showNextAd();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the banner's swap animation run to its end: the frames are drawn as time passes. */
	final Bitmap drawScreen(long afterMs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMs));
		View root = host.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idle();
		return bitmap;
	}

	/** Taps the banner's click view, more than the 1-second guard after the show. */
	final void clickBanner() {
		SyveLinBanner banner = banner();
		banner.lastShowTime -= 1500;
		View clickView = banner.adContainer.getChildAt(banner.adContainer.getChildCount() - 1);
		clickView.performClick();
	}

	static void writePng(Bitmap bitmap, File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
