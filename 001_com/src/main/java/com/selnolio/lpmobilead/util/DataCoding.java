package com.selnolio.lpmobilead.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataCoding {

	/**
	 * URL-encodes a value as UTF-8 for a query string; null becomes "".
	 */
	public static String getEncodeUtf8(String value) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
