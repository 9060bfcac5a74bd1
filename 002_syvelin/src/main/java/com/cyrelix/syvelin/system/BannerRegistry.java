/*
 * Keeps a list of banner views with no duplicates; both methods lock on the class, so the list is
 * changed by one thread at a time, and unregister leaves the alarm running.
 */
package com.cyrelix.syvelin.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.cyrelix.syvelin.androidsdk.SyveLinReceiver;

import java.util.ArrayList;

/**
 * The banners on screen. Registering one also sets the repeating alarm that wakes
 * SyveLinReceiver (in the given package) every SyveLinReceiver.getInterval() ms.
 */
public final class BannerRegistry {
	private static final ArrayList<View> banners = new ArrayList<View>();

	public static synchronized void register(View banner, String packageName) {
		if (!banners.contains(banner)) {
			banners.add(banner);
		}
		Context context = banner.getContext().getApplicationContext();
		Intent intent = new Intent().setClassName(context, packageName + ".SyveLinReceiver");
		// Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on every call, so
		// setRepeating replaces the earlier alarm instead of adding one.
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first firing
		// comes one interval from now.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + SyveLinReceiver.getInterval(),
				SyveLinReceiver.getInterval(), alarm);
	}

	public static synchronized void unregister(View banner) {
		banners.remove(banner);
	}
}
