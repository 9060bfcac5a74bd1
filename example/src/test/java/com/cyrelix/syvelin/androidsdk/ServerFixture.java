package com.cyrelix.syvelin.androidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selnolio.stubs.syvelin.SyveLinServer;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the ad server stand-in on 127.0.0.1 (a free port), points the SDK at it through
 * "syvelin.server" and makes the SDK initialize afresh for the test's application.
 */
public final class ServerFixture extends ExternalResource {
	SyveLinServer server;

	@Override
	protected void before() throws Throwable {
		server = new SyveLinServer(null);
		System.setProperty("syvelin.server", "127.0.0.1:" + server.start(0));
		setStatic(SyveLin.class, "appContext", null);
		setStatic(AdDownloader.class, "instance", null);
		setStatic(ShowableFetcher.class, "instance", null);
		LocationResolver.locationManager = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SyveLin.initialize(app);
	}

	@Override
	protected void after() {
		try {
			server.stop();
		} catch (Exception e) {
			// already closed
		}
	}

	static void setStatic(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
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
}
