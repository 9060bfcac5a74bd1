package com.cyrelix.syvelin.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception and its stack trace into one string for the log.
 */
public final class ExceptionFormatter {
	public static String format(Throwable error) {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		error.printStackTrace(writer);
		writer.flush();
		return text.toString();
	}
}
