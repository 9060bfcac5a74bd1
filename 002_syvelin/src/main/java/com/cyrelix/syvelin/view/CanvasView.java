package com.cyrelix.syvelin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Layout drawn in virtual units, e.g. 640×100: each child is placed at (x, y) with size (w, h) in
 * those units and scaled to the size the view gets. Text sizes are virtual units too. With a
 * wrapped height the view keeps the virtual shape, e.g. 506×433 at 380 px wide is 325 px high.
 */
public class CanvasView extends ViewGroup {
	private final int virtualWidth;
	private final int virtualHeight;

	/**
	 * Virtual rectangle of one child, and its text size for a TextView (0 for none).
	 */
	static final class CanvasParams extends ViewGroup.LayoutParams {
		final int x, y, w, h;
		final float textSize;

		CanvasParams(int x, int y, int w, int h, float textSize) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.textSize = textSize;
		}
	}

	public CanvasView(Context context, int virtualWidth, int virtualHeight) {
		super(context);
		this.virtualWidth = virtualWidth;
		this.virtualHeight = virtualHeight;
	}

	public final void addView(View view, int x, int y, int w, int h) {
		addView(view, new CanvasParams(x, y, w, h, 0));
	}

	public final ImageView addImage(Drawable drawable, int x, int y, int w, int h) {
		ImageView image = new ImageView(getContext());
		image.setImageDrawable(drawable);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(image, x, y, w, h);
		return image;
	}

	public final TextView addText(String text, int textSize, int x, int y, int w, int h) {
		TextView label = new TextView(getContext());
		label.setText(text);
		label.setIncludeFontPadding(false);
		addView(label, new CanvasParams(x, y, w, h, textSize));
		return label;
	}

	/**
	 * A child added without a virtual rectangle fills the whole view.
	 */
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new CanvasParams(0, 0, virtualWidth, virtualHeight, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof CanvasParams;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int shaped = width * virtualHeight / virtualWidth;
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(shaped, height) : shaped;
		}
		float scaleX = (float) width / virtualWidth;
		float scaleY = (float) height / virtualHeight;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			CanvasParams p = (CanvasParams) child.getLayoutParams();
			if (p.textSize > 0 && child instanceof TextView
					&& ((TextView) child).getTextSize() != p.textSize * scaleY && scaleY > 0) {
				((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, p.textSize * scaleY);
			}
			child.measure(MeasureSpec.makeMeasureSpec(Math.round(p.w * scaleX), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.round(p.h * scaleY), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		float scaleX = (float) (r - l) / virtualWidth;
		float scaleY = (float) (b - t) / virtualHeight;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			CanvasParams p = (CanvasParams) child.getLayoutParams();
			int left = Math.round(p.x * scaleX);
			int top = Math.round(p.y * scaleY);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
