package com.selnolio.lpmobilead.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales layouts drawn in pixels for a virtual screen width (1080 by default) to the real screen
 * width: fixed sizes, margins, paddings and text sizes of a view and all its children.
 */
public class ResizeViews {
	private static Context mCtx;
	private static int mVirtualWidth = 1080;
	private static View mRootView;

	/**
	 * A new context starts a new screen; the first view resized after it becomes the root view.
	 */
	public static void setCtx(Context ctx) {
		if (mCtx != ctx) {
			mCtx = ctx;
			mRootView = null;
		}
	}

	public static void setVirtualWidth(int width) {
		mVirtualWidth = width;
	}

	/**
	 * The first view resized for the current context, or null.
	 */
	public static View getRootView() {
		return mRootView;
	}

	public static View resizeViews(View v) {
		if (v == null)
			return null;
		if (mRootView == null)
			mRootView = v;
		float scale = (float) v.getContext().getResources().getDisplayMetrics().widthPixels / mVirtualWidth;
		resize(v, scale);
		return v;
	}

	private static void resize(View v, float scale) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			if (lp.width > 0)
				lp.width = scaled(lp.width, scale);
			if (lp.height > 0)
				lp.height = scaled(lp.height, scale);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				mlp.setMargins(scaled(mlp.leftMargin, scale), scaled(mlp.topMargin, scale),
						scaled(mlp.rightMargin, scale), scaled(mlp.bottomMargin, scale));
			}
		}
		v.setPadding(scaled(v.getPaddingLeft(), scale), scaled(v.getPaddingTop(), scale),
				scaled(v.getPaddingRight(), scale), scaled(v.getPaddingBottom(), scale));
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				resize(group.getChildAt(i), scale);
		}
	}

	private static int scaled(int px, float scale) {
		return px > 0 ? Math.max(1, Math.round(px * scale)) : px;
	}
}
