package com.selnolio.lpmobilead.util;

import java.util.regex.Pattern;

/**
 * Checks of the inquiry form's fields.
 */
public class DataCheck {

	private static final Pattern MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * True when the text has min to max characters, both ends included.
	 */
	public static boolean isLengthCheck(String text, int min, int max) {
		return text != null && text.length() >= min && text.length() <= max;
	}

	public static boolean isMailCheck(String mail) {
		return mail != null && MAIL.matcher(mail).matches();
	}
}
