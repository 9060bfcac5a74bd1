package com.cyrelix.syvelin.cipher;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode: the same call enciphers and deciphers. setKeys gives the key and counter
 * start used for the ad server's traffic.
 */
public final class ByteCipher {
	private static byte[] trafficKey = null;
	private static byte[] trafficIv = null;

	public static void setKeys(byte[] key, byte[] iv) {
		trafficKey = key;
		trafficIv = iv;
	}

	// With the keys given to setKeys.
	public static byte[] process(byte[] data) throws IOException {
		return process(data, trafficKey, trafficIv);
	}

	public static byte[] process(byte[] data, byte[] key, byte[] iv) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
