/*
 * Watches package installs on behalf of one ad. On a PACKAGE_ADDED broadcast it compares the added
 * package name with the value of the ad's CheckInstall command. On a match it reports a content
 * event for the ad, removes the ad from the session's install list and persists the session. The
 * receiver unregisters itself after every PACKAGE_ADDED broadcast, matched or not, and when the ad
 * has no CheckInstall command.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.model.AdCommand;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.model.InstallCheckKind;

final class InstallReceiver extends BroadcastReceiver {
	private AdHeader ad;

	public final void onReceive(Context context, Intent intent) {
		String cmd;
		AdCommand command;
		Logger.info("==on Receive ============================================");
		cmd = intent.getAction();
		// Broadcasts with any other action leave the receiver registered.
		if (cmd.compareTo("android.intent.action.PACKAGE_ADDED") != 0) {
			return;
		}
		// The package name is the scheme-specific part of the data URI; for example,
		// package:com.example.app gives com.example.app.
		cmd = intent.getData().getSchemeSpecificPart();

		command = this.ad.getCommand(InstallCheckKind.CheckInstall);
		if (command == null) {
			AppContextHolder.getInstance().getContext().unregisterReceiver(this);
			return;
		}
		Logger.info("==============================================");
		Logger.info("package " + command.value);
		Logger.info("intent action " + intent.getAction());
		Logger.info("intent package " + cmd);
		Logger.info("==============================================");

		// Only the received name is trimmed; command.value is compared as stored.
		if (cmd.trim().compareTo(command.value) == 0) {
			Logger.info("설치 확인");
			AdViewFlusher.registerContentView(
					this.ad.mAdKey,
					3600021);
			AdSession session = null;
			try {
				session = AdSession.getInstance();

				Logger.info("GPM에서 삭제 "
								+ session.mInstallAdList.mAdHeaders
										.remove(this.ad));
				// AdSession.release in the finally runs whether the removal and persist succeed or
				// throw.
				AdSession.persist();
			} catch (Throwable ex) {
				Logger.error(ex);
			} finally {
				AdSession.release();
			}
		}
		Context ctx = AppContextHolder.getInstance()
				.getContext();
		ctx.unregisterReceiver(this);
	}

	InstallReceiver(AdHeader ad) {
		this.ad = ad;
	}
}
