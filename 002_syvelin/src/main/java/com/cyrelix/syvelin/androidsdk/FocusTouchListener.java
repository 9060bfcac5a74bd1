/*
 * Gives the touched view focus on press and on release. onTouch returns false, so the view still
 * handles the event itself.
 */
package com.cyrelix.syvelin.androidsdk;

import android.view.MotionEvent;
import android.view.View;

final class FocusTouchListener implements View.OnTouchListener {
	final SyveLinActivity activity;

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus())
				v.requestFocus();
			break;
		}
		return false;
	}

	FocusTouchListener(SyveLinActivity activity) {
		this.activity = activity;
	}
}
