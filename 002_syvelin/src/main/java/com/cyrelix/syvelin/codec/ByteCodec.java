package com.cyrelix.syvelin.codec;

import com.jm.co.shallwead.sdk.compress.Compressor;

import java.io.IOException;

/**
 * Cached pages are kept as the server sends them, deflated; decode inflates them.
 */
public final class ByteCodec {
	public static byte[] decode(byte[] data) throws IOException {
		return Compressor.decompress(data);
	}
}
