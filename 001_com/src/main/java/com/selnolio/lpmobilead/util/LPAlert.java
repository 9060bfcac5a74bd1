package com.selnolio.lpmobilead.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's message boxes, each with one confirm button.
 */
public class LPAlert {

	public static void show(Context ctx, String title, String msg) {
		new AlertDialog.Builder(ctx)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton("확인", null)
		.show();
	}

	/**
	 * The listener runs when the confirm button is pressed.
	 */
	public static void show(Context ctx, String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(ctx)
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("확인", listener)
		.show();
	}
}
