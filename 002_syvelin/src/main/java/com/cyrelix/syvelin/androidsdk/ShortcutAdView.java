package com.cyrelix.syvelin.androidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelix.syvelin.model.AdHeader;

/**
 * Dialog content for one shortcut ad: a vertical layout of an image and a message. The constructor
 * starts a background thread that loads the images.
 */
final class ShortcutAdView extends LinearLayout {
	AlertDialog dialog;
	Activity activity;
	AdHeader ad;
	ImageView imageView;
	private TextView messageView;
	Bitmap bannerBitmap;
	Bitmap iconBitmap;
	private Thread loaderThread;

	public ShortcutAdView(Activity activity, AlertDialog dialog, AdHeader ad) {
		super(activity);

		this.ad = ad;
		this.activity = activity;
		this.dialog = dialog;

		this.dialog.setTitle("추천 무료 app");
		// -1 and -2 are the dialog's positive and negative buttons.
		this.dialog.setButton(-1, "확인",
				new ShortcutConfirmListener(this));

		this.dialog.setButton(-2, "취소",
				new ShortcutCancelListener(this));

		// Any dismissal also frees the icon bitmap.
		this.dialog.setOnDismissListener(new BitmapRecycleListener(this));

		setOrientation(1);

		this.imageView = new ImageView(getContext());
		// Full parent width, height wrapped to content.
		addView(this.imageView, new LinearLayout.LayoutParams(-1, -2));

		this.messageView = new TextView(getContext());
		this.messageView.setText("확인을 누르면 바로가기가 설치됩니다.");
		this.messageView.setTextColor(Color.rgb(153, 153, 153));
		// Unit 1 is dip, and gravity 17 centres the text.
		this.messageView.setTextSize(1, 12.0F);
		this.messageView.setGravity(17);
		this.messageView.setPadding(0, SyveLin.dpToPx(6.0F), 0, SyveLin.dpToPx(2.0F));
		addView(this.messageView, new LinearLayout.LayoutParams(-1, -2));

		this.loaderThread = new Thread(new ImageLoadTask(this));
		this.loaderThread.start();
	}
}
