/*
 * Cancels the dialog, which also dismisses it and so fires BitmapRecycleListener.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.DialogInterface;

final class ShortcutCancelListener implements DialogInterface.OnClickListener {
	final ShortcutAdView owner;

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	ShortcutCancelListener(ShortcutAdView owner) {
		this.owner = owner;
	}
}
