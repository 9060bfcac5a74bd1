/*
 * Click handler that closes the screen by finishing the host activity held by the given
 * SyveLinActivity.
 */
package com.cyrelix.syvelin.androidsdk;

import android.view.View;

final class ActivityCloseListener implements View.OnClickListener {
	final SyveLinActivity activity;

	ActivityCloseListener(SyveLinActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.hostActivity.finish();
	}
}
