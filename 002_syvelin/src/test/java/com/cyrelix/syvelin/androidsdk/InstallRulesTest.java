/*
 * Checks the install conditions that decide which shortcut ad is offered, and which tracked
 * installs InstallCheckThread keeps. offer passes a server reply straight to ShortcutAdListener.
 * The test then sees either a dialog holding the first ad whose commands all hold, or, when none
 * holds, a dismiss call and no dialog. Installed state comes from one package put into
 * Robolectric's package manager, "com.example.have"; "com.example.missing" is never installed.
 */
package com.cyrelix.syvelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cyrelix.syvelin.calls.ShortCutAdCall;
import com.cyrelix.syvelin.model.AdCommand;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.model.InstallCheckKind;
import com.cyrelix.syvelin.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The install conditions of ad commands (as the shortcut ad applies them) and InstallCheckThread's
 * tracking window.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallRulesTest {
	/**
	 * One day in milliseconds, 86,400,000, used to age downloads.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Counts dismiss callbacks across every offer made in one test.
	 */
	private int dismissed = 0;

	@Before
	public void setUp() throws Exception {
		Sdk.start();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.have";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Commands come as (kind, value) pairs; an odd count fails on commands[i + 1], and a wrong
	 * type fails the cast.
	 */
	private static AdHeader ad(String key, long downloaded, Object... commands) {
		AdHeader ad = new AdHeader();
		ad.mAdKey = key;
		ad.mTitle = key;
		ad.mDownloadedTime = downloaded;
		for (int i = 0; i < commands.length; i += 2) {
			AdCommand command = new AdCommand();
			command.kind = (InstallCheckKind) commands[i];
			command.value = (String) commands[i + 1];
			ad.mCommands.add(command);
		}
		return ad;
	}

	/**
	 * Each offer uses a new activity and calls onAdDownloaded directly, as though the download had
	 * just finished.
	 */
	private void offer(AdHeader... ads) {
		ShortCutAdCall reply = new ShortCutAdCall();
		for (AdHeader ad : ads) {
			reply.Reply_ShortCutAds.add(ad);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ShortcutAdListener(null, activity, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissed++;
			}
		}).onAdDownloaded(reply);
	}

	@Test
	public void commandsDecideInOrder() {
		// InstalledOnly on a missing package fails, and NotInstalledOnly on an installed one
		// fails. With no ad left, the listener is dismissed once and no dialog is shown.
		offer(ad("needsMissing", 0, InstallCheckKind.InstalledOnly, "com.example.missing"),
				ad("notForHave", 0, InstallCheckKind.NotInstalledOnly, "com.example.have"));
		assertEquals(1, dismissed);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// every command must hold: a later InstalledOnly does not overturn an earlier
		// NotInstalledOnly; the first match is shown
		offer(ad("notForHave", 0, InstallCheckKind.NotInstalledOnly, "com.example.have"),
				ad("notOverturned", 0, InstallCheckKind.NotInstalledOnly, "com.example.have",
						InstallCheckKind.InstalledOnly, "com.example.have"),
				ad("plain", 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("plain", ((ShortcutAdView) shadowOf(dialog).getView()).ad.mAdKey);
		// The count is still 1: showing a dialog does not call the dismiss listener.
		assertEquals(1, dismissed);
	}

	@Test
	public void trackingKeepsFourteenDaysAndDropsInstalled() {
		long now = TimeUtil.now();
		try {
			AdSession session = AdSession.getInstance();
			// Fifteen days exceeds the fourteen-day window and is dropped, while thirteen is kept.
			session.mInstallAdList.mAdHeaders.add(ad("fifteenDays", now - 15 * DAY, InstallCheckKind.CheckInstall, "com.example.missing"));
			session.mInstallAdList.mAdHeaders.add(ad("thirteenDays", now - 13 * DAY, InstallCheckKind.CheckInstall, "com.example.missing"));
			// 20 seconds ahead is dropped, but 5 seconds ahead is kept, so a small clock skew into
			// the future is tolerated.
			session.mInstallAdList.mAdHeaders.add(ad("future", now + 20 * 1000, InstallCheckKind.CheckInstall, "com.example.missing"));
			session.mInstallAdList.mAdHeaders.add(ad("nearFuture", now + 5 * 1000, InstallCheckKind.CheckInstall, "com.example.missing"));
			// The package name has surrounding spaces and the ad is still dropped as installed, so
			// the value is trimmed before the check.
			session.mInstallAdList.mAdHeaders.add(ad("installed", now - DAY, InstallCheckKind.CheckInstall, " com.example.have "));
			session.mInstallAdList.mAdHeaders.add(ad("noCommand", now - DAY));
		} finally {
			AdSession.release();
		}

		// Calls run on the test thread rather than starting a thread, so the list is final when it
		// is read below.
		new InstallCheckThread().run();

		List<String> kept = new ArrayList<String>();
		try {
			for (AdHeader ad : AdSession.getInstance().mInstallAdList.mAdHeaders) {
				kept.add(ad.mAdKey);
			}
		} finally {
			AdSession.release();
		}
		// The survivors keep their original order; the ad without commands stays because there is
		// nothing to check.
		assertEquals(java.util.Arrays.asList("thirteenDays", "nearFuture", "noCommand"), kept);
	}
}
