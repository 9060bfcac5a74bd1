/*
 * Each test stores an ad carrying a CheckInstall command for one package, then installs that
 * package through Robolectric's package manager and triggers a check in one of two ways. The first
 * test calls SyveLinReceiver.onReceive directly, and the second sends an ACTION_PACKAGE_ADDED
 * broadcast. Both then wait for the ad server to log the install event and for the install list to
 * empty. startSdk runs before each test, so the servers and the SDK are new every time.
 */
package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.cyrelix.syvelin.model.AdCommand;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.model.InstallCheckKind;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An ad with an install-check command is tracked until its package is installed, through
 * SyveLinReceiver's poll and through InstallReceiver, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest extends HostTestBase {
	@Before
	public void start() throws Exception {
		startSdk();
	}

	/**
	 * The command value and the installed package must match for the install to be detected.
	 */
	private static final String PACKAGE = "com.example.puzzlegame";

	private static void trackGameAd() {
		AdHeader ad = new AdHeader();
		ad.mAdKey = "html-game";
		AdCommand command = new AdCommand();
		command.kind = InstallCheckKind.CheckInstall;
		command.value = PACKAGE;
		ad.mCommands.add(command);
		// storeAd adds the ad to the session's install list, which tracked() counts.
		InstallAdList.storeAd(ad);
	}

	private static void install() {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Reads the count and then releases the session, even if the read throws.
	 */
	private static int tracked() {
		try {
			return AdSession.getInstance().mInstallAdList.mAdHeaders.size();
		} finally {
			AdSession.release();
		}
	}

	@Test
	public void alarmPollReportsInstalledApp() throws Exception {
		trackGameAd();
		// not installed yet: the ad stays tracked
		new SyveLinReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		// Waits 300 ms before counting, so a poll still in progress has time to act before the ad
		// is confirmed as still tracked.
		Thread.sleep(300);
		assertEquals(1, tracked());

		install();
		// a poll within a second of the last one is skipped, so the last poll is moved back
		AdSession.getInstance().mInstallAdList.mNextPollingTime_Check = 0;
		AdSession.release();
		new SyveLinReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());

		// HostTestBase.await runs the main looper in 20 ms steps, for 10 s at most, until the
		// event appears.
		assertTrue(await(() -> adServer.contentEvents().contains("html-game:3600021")));
		assertTrue(await(() -> tracked() == 0));
	}

	@Test
	public void packageAddedBroadcastReportsInstall() throws Exception {
		trackGameAd();
		install();

		// The package travels as a package: URI, the form an ACTION_PACKAGE_ADDED intent carries.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));

		assertTrue(await(() -> adServer.contentEvents().contains("html-game:3600021")));
		// Checked directly, without waiting: once the event has been logged, the ad must already
		// be off the list.
		assertEquals(0, tracked());
	}
}
