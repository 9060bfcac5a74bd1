/*
 * Draws a horizontal progress bar: an off image as the background and an on image stretched over
 * the left part. The on image is as wide as the view width times percent over 100. onSizeChanged
 * and setPercent both recompute that width, and the images are released on detach.
 */
package com.cyrelix.syvelin.androidsdk;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.Manager_Image;

final class ProgressBarView extends LinearLayout {
	private Activity activity = null;

	private ImageView progressImage = null;
	private int percent = 0;
	private int viewWidth = 0;

	public ProgressBarView(Activity act) {
		super(act);

		activity = act;

		setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(this, "assets/syvelin/progressbar/progress_off.png"));

		progressImage = new ImageView(activity);
		progressImage.setImageDrawable(Manager_Image.acquire_AssetDrawable(this, "assets/syvelin/progressbar/progress_on.png"));
		progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// viewWidth is still 0 here, so the filled part starts at zero width until onSizeChanged
		// runs.
		addView(progressImage, viewWidth * percent / 100, LayoutParams.FILL_PARENT);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;

		if (viewWidth > 0) {
			// Reapplies the width once the real size is known: with width 300 and percent 40 the
			// bar is 300 * 40 / 100 = 120 pixels.
			progressImage.setLayoutParams(new LinearLayout.LayoutParams(viewWidth * percent / 100, LayoutParams.FILL_PARENT));
			requestLayout();
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected final void onDetachedFromWindow() {
		Manager_Image.releaseAll(this);
		
		super.onDetachedFromWindow();
	}

	/**
	 * Width is viewWidth * percent / 100, so the bar stays empty if this is called before the first
	 * layout.
	 */
	final void setPercent(int value) {
		percent = value;
		progressImage.setLayoutParams(new LinearLayout.LayoutParams(viewWidth * percent / 100, LayoutParams.FILL_PARENT));
		requestLayout();
	}
}
