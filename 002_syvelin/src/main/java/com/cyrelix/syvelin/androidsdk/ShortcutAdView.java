/*
 * Content view for the shortcut-ad dialog. It sets the dialog's title, confirm button and cancel
 * button, places an image view above a gray hint text, and at once starts a thread running
 * ImageLoadTask to fetch the banner and icon. The loader fills bannerBitmap and iconBitmap. The
 * confirm listener reads bannerBitmap, the bind step reads iconBitmap, and the dismiss listener
 * frees the icon.
 */
package com.cyrelix.syvelin.androidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelix.syvelin.model.AdHeader;

final class ShortcutAdView extends LinearLayout {
	/**
	 * These package-private fields are read and written by the listener and loader classes.
	 */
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
		this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, "확인",
				new ShortcutConfirmListener(this));

		this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "취소",
				new ShortcutCancelListener(this));

		this.dialog.setOnDismissListener(new BitmapRecycleListener(this));

		setOrientation(VERTICAL);

		this.imageView = new ImageView(getContext());
		addView(this.imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		this.messageView = new TextView(getContext());
		this.messageView.setText("확인을 누르면 바로가기가 설치됩니다.");
		this.messageView.setTextColor(Color.rgb(153, 153, 153));
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
		this.messageView.setGravity(Gravity.CENTER);
		this.messageView.setPadding(0, SyveLin.dpToPx(6.0F), 0, SyveLin.dpToPx(2.0F));
		addView(this.messageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// bannerBitmap stays null until the loader's first request succeeds, so a confirm before
		// then sends the shortcut with a null icon extra.
		this.loaderThread = new Thread(new ImageLoadTask(this));
		this.loaderThread.start();
	}
}
