/*
 * Frees the owning view's icon bitmap when its dialog is dismissed and clears the field, which the
 * bind step checks before it uses the icon.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.DialogInterface;

final class BitmapRecycleListener implements DialogInterface.OnDismissListener {
	final ShortcutAdView owner;

	public final void onDismiss(DialogInterface dialog) {
		if (owner.iconBitmap != null) {
			if (!owner.iconBitmap.isRecycled())
				owner.iconBitmap.recycle();
			owner.iconBitmap = null;
		}
	}

	BitmapRecycleListener(ShortcutAdView owner) {
		this.owner = owner;
	}
}
