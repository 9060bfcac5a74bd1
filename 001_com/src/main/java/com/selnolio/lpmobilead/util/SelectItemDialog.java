package com.selnolio.lpmobilead.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * A pick-one list opened by tapping the anchor view; the chosen item's text is shown on the anchor.
 */
public class SelectItemDialog {
	private final Context mCtx;
	private final View mAnchor;
	private int mIndex = -1;

	public SelectItemDialog(Context ctx, View anchor) {
		mCtx = ctx;
		mAnchor = anchor;
	}

	public void initDialog(final String title, final String[] items) {
		mAnchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mCtx)
				.setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIndex = which;
						if (mAnchor instanceof TextView)
							((TextView) mAnchor).setText(items[which]);
						dialog.dismiss();
					}
				})
				.show();
			}
		});
	}

	/**
	 * The chosen item's index, -1 until one is chosen.
	 */
	public int getIndex() {
		return mIndex;
	}
}
