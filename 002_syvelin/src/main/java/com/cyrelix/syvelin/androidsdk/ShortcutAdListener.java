/*
 * Handles the reply to a shortcut-ad request. It picks the first downloaded ad whose install
 * conditions hold against the apps on the device, shows it in a dialog built around
 * ShortcutAdView, and records a banner view with a forced flush. When no ad qualifies, it calls
 * the dismiss listener with a null dialog and records an empty-key view instead.
 */
package com.cyrelix.syvelin.androidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.cyrelix.syvelin.app.AppContextHolder;
import com.cyrelix.syvelin.calls.ShortCutAdCall;
import com.cyrelix.syvelin.log.Logger;
import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.message.MessageListener;
import com.cyrelix.syvelin.model.AdCommand;
import com.cyrelix.syvelin.model.AdHeader;

import java.util.Iterator;
import java.util.List;

final class ShortcutAdListener implements MessageListener {
	private final Activity activity;
	private final DialogInterface.OnDismissListener dismissListener;
	final ShortCutThread owner;

	@Override
	public final void onAdDownloaded(BaseMessage message) {
		ShortCutAdCall reply = (ShortCutAdCall) message;
		Logger.debug("Downloaded ad "
				+ reply.Reply_ShortCutAds.size());
		AdHeader ad = null;
		if (reply.Reply_ShortCutAds.size() > 0) {
			Context context = AppContextHolder.getInstance()
					.getContext();

			// The installed apps are read once and reused for every ad and command.
			List<ApplicationInfo> existingPackages = context.getPackageManager()
					.getInstalledApplications(0);
			for (int i = 0; i < reply.Reply_ShortCutAds.size(); i++) {
				ad = reply.Reply_ShortCutAds.get(i);
				Logger.debug("Downloaded ad " + ad.mAdKey
						+ ", " + ad.mTitle + ", " + ad.mShowType);

				Iterator<AdCommand> it = ad.getCommands()
						.iterator();
				// An ad with no commands qualifies, and it must meet every command it has.
				boolean qualifies = true;
				while (it.hasNext()) {
					AdCommand cmd = it.next();
					Logger.debug("Downloaded ad Command : "
							+ cmd.kind + ", " + cmd.value);
					// Command kinds other than these two leave qualifies unchanged.
					switch (cmd.kind) {
					case InstalledOnly:
						// InstalledOnly leaves qualifies true only if it was already true and the
						// package is found. Example: for InstalledOnly a then NotInstalledOnly b,
						// with a installed and b absent, qualifies stays true through both
						// commands.
						boolean metBefore = qualifies;
						qualifies = false;
						for (ApplicationInfo pack : existingPackages) {
							if (pack.packageName.trim().compareTo(
									cmd.value) == 0) {
								qualifies = metBefore;
								break;
							}
						}
						break;
					case NotInstalledOnly:
						// NotInstalledOnly can only clear qualifies, and does so when it finds the
						// package.
						for (ApplicationInfo pack : existingPackages) {
							if (pack.packageName.trim().compareTo(
									cmd.value) == 0) {
								qualifies = false;
								break;
							}
						}
						break;
					}
				}
				if (qualifies)
					break;
				// Reset so that ad is null after the loop when none qualified; otherwise the last
				// ad tried would be shown.
				ad = null;
			}

		}

		if (ad != null) {
			AlertDialog dialog = new AlertDialog.Builder(this.activity).create();

			ShortcutAdView view = new ShortcutAdView(this.activity, dialog,
					ad);

			dialog.setView(view);

			dialog.show();

			// 20000 ms is above any random threshold in AdViewFlusher, so this view is always
			// recorded while the network is up, and forceFlush sends the batch.
			AdViewFlusher.registerBannerView(ad.mAdKey,
				20000, true);
		} else {
			if (this.dismissListener != null)
				this.dismissListener.onDismiss(null);
			AdViewFlusher.registerBannerView("",
					20000, true);
		}
	}

	ShortcutAdListener(ShortCutThread owner,
			Activity activity,
			DialogInterface.OnDismissListener dismissListener) {
		this.owner = owner;
		this.activity = activity;
		this.dismissListener = dismissListener;
	}
}
