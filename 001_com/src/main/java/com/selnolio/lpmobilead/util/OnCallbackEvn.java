package com.selnolio.lpmobilead.util;

/**
 * Tells the list which ad index was tapped.
 */
public interface OnCallbackEvn {
	void onClickIdx(int idx);
}
