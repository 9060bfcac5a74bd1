package com.cyrelix.syvelin.androidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the SDK afresh for the test's application. No ad server runs for these tests: its
 * address is a closed port, so every request fails at once.
 */
final class Sdk {
	static void start() throws Exception {
		System.setProperty("syvelin.server", "127.0.0.1:1");
		for (String name : new String[] {"appContext"}) {
			Field field = SyveLin.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		LocationResolver.locationManager = null;
		SyveLin.initialize(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (5 s at most). */
	static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250; ++i) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
