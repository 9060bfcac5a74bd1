/*
 * Converts bytes to and from URL-safe Base64 using java.util.Base64, which writes '-' and '_' and
 * pads its output with '='.
 */
package com.cyrelix.syvelin.codec;

import java.util.Base64;

/**
 * URL-safe Base64 (padding optional when decoding).
 */
public final class TextCodec {
	public static byte[] decode(String text) {
		return Base64.getUrlDecoder().decode(text);
	}

	public static String encode(byte[] data) {
		return Base64.getUrlEncoder().encodeToString(data);
	}
}
