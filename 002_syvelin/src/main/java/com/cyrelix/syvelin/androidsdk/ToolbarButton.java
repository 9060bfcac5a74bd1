/*
 * Square toolbar button for the in-app browser screen, drawn from asset images per state. Each
 * button is its own click listener, and onClick works out which action to take by comparing the
 * clicked view with the activity's button fields.
 */
package com.cyrelix.syvelin.androidsdk;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.Manager_Image;

final class ToolbarButton extends Button implements View.OnClickListener {
	final SyveLinActivity activity;

	/**
	 * Shared setup: a square of getButtonSize on each side, 5 dp margins left and right, and this
	 * object as its own listener.
	 */
	private ToolbarButton(SyveLinActivity activity) {
		super(activity.hostActivity);
		this.activity = activity;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SyveLinActivity.getButtonSize(), SyveLinActivity.getButtonSize());
		lp.leftMargin = SyveLin.dpToPx(5);
		lp.rightMargin = SyveLin.dpToPx(5);
		setLayoutParams(lp);
		setOnClickListener(this);
	}
	/**
	 * A StateListDrawable uses the first state that matches, so the pressed image must come before
	 * the empty set, which matches everything.
	 */
	ToolbarButton(SyveLinActivity activity, String normal, String pressed) {
		this(activity);
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, Manager_Image.acquire_AssetDrawable(activity.hostActivity, pressed));
		d.addState(new int[] {}, Manager_Image.acquire_AssetDrawable(activity.hostActivity, normal));
		setBackgroundDrawable(d);
	}
	/**
	 * Order matters: pressed first, then enabled shows the normal image; a disabled button matches
	 * only the final empty set and shows the disabled image.
	 */
	ToolbarButton(SyveLinActivity activity, String normal, String pressed, String disabled) {
		this(activity);
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, Manager_Image.acquire_AssetDrawable(activity.hostActivity, pressed));
		d.addState(new int[] { android.R.attr.state_enabled }, Manager_Image.acquire_AssetDrawable(activity.hostActivity, normal));
		d.addState(new int[] {}, Manager_Image.acquire_AssetDrawable(activity.hostActivity, disabled));
		setBackgroundDrawable(d);
	}

	@Override
	public final void onClick(View v) {
		// Matches by identity, so a button acts only after it has been stored in the matching
		// field of the activity.
		if (v == activity.rankingButton) {
			if (activity.webView != null) {
				// Loads the ranking page only when the current URL lacks its fragment, so tapping
				// while already on that page does not reload it.
				if (!(activity.webView.getUrl() != null && activity.webView.getUrl().contains("#APP_Ranking_Android"))) activity.webView.loadUrl("http://www.adsdk.example:8080/mobile.html#APP_Ranking_Android");
			}
		} else if (v == activity.backButton) {
			if (activity.webView != null && activity.webView.canGoBack()) activity.webView.goBack();
		} else if (v == activity.forwardButton) {
			if (activity.webView != null && activity.webView.canGoForward()) activity.webView.goForward();
		} else if (v == activity.stopButton) {
			if (activity.webView != null) activity.webView.stopLoading();
		} else if (v == activity.reloadButton) {
			if (activity.webView != null) activity.webView.reload();
		} else if (v == activity.exitButton) {
			activity.hostActivity.finish();
		}
	}
}
