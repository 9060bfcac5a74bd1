/** Stand-in for Play services' AdvertisingIdClient: one Advertising ID per device, made once and kept. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String PREFS = "com.google.android.gms.ads.identifier";
	private static final String KEY_ID = "adid";

	/**
	 * The device's Advertising ID; the first call on a device makes it, later calls return the
	 * same one.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		synchronized (AdvertisingIdClient.class) {
			String id = prefs.getString(KEY_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_ID, id).commit();
			}
			return new Info(id);
		}
	}

	public static final class Info {
		private final String id;

		public Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
