/*
 * Handles the confirm button. It builds a view intent for the ad's link, broadcasts a launcher
 * request to add a home-screen shortcut that opens it, reports a content event, opens the link and
 * closes the dialog.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ShortcutConfirmListener implements DialogInterface.OnClickListener {
	final ShortcutAdView owner;

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent;
		if (owner.ad.isMultiDownload()) {
			// For multi-download ads, the first 9 characters of the trimmed link are cut and the
			// rest goes inside the store URI; a link shorter than 9 characters throws here.
			intent = new Intent(
					"android.intent.action.VIEW",
					Uri.parse("tstore://MULTI_DOWNLOAD/1/"
							+ owner.ad.mLinkURL.trim().substring(9).trim()
							+ "/0/0/0/0/0CTXX"));
		} else {
			intent = new Intent("android.intent.action.VIEW",
					Uri.parse(owner.ad.mLinkURL));
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent shortcutIntent = new Intent();
		shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
		shortcutIntent.putExtra("android.intent.extra.shortcut.NAME",
				owner.ad.mTitle);
		shortcutIntent.putExtra("android.intent.extra.shortcut.ICON",
				owner.bannerBitmap);

		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		owner.getContext().sendBroadcast(shortcutIntent);

		AdViewFlusher.registerContentView(owner.ad.mAdKey,
					3600031);
		// The NEW_TASK and CLEAR_TOP flags set above apply both to this launch and to the intent
		// placed in the shortcut.
		owner.activity.startActivity(intent);

		dialog.dismiss();
	}

	ShortcutConfirmListener(ShortcutAdView owner) {
		this.owner = owner;
	}
}
