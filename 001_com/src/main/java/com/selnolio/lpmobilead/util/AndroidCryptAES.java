package com.selnolio.lpmobilead.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 with the session key (UTF-8, first 16 bytes, zero-filled) as key and IV; the
 * cipher text goes out as Base64. The point server decrypts it with the media's session key.
 */
public class AndroidCryptAES {

	public static String encrypt(String data, String key) {
		try {
			byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
			byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			LPLog.e("encrypt: " + e);
			return "";
		}
	}
}
