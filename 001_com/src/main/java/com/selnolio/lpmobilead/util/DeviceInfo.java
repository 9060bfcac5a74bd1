package com.selnolio.lpmobilead.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.selnolio.lpmobilead.LPAdAPI_View;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device ids sent with every join, completion and inquiry.
 */
public class DeviceInfo {

	/**
	 * The Android ID of this device and app signer.
	 */
	public static String getAUXID(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * A stable id of the device, derived from its Android ID and model.
	 */
	public static String getDUID(Context ctx) {
		String seed = getAUXID(ctx) + Build.MANUFACTURER + Build.MODEL;
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * Reads the Advertising ID off the main thread (Play services refuses the main thread) into
	 * LPAdAPI_View.ADID; it stays null when it cannot be read.
	 */
	public static void setADID(final Context ctx) {
		final Context app = ctx.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
					LPAdAPI_View.ADID = info.getId();
					LPLog.v("ADID = " + LPAdAPI_View.ADID);
				} catch (Exception e) {
					LPLog.e("Advertising ID: " + e);
				}
			}
		}).start();
	}
}
