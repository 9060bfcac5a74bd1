package com.cyrelix.syvelin.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wall-clock time in ms, and a readable form of one time for the log.
 */
public final class TimeUtil {
	private final long time;

	public TimeUtil(long time) {
		this.time = time;
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public String format() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(time));
	}
}
