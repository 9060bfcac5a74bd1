package com.cyrelix.syvelin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cyrelix.syvelin.cipher.ByteCipher;
import com.cyrelix.syvelin.codec.TextCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The UDID encoding sent at registration, and the km-per-degree interpolation behind the
 * geo-target box.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
	@Test
	public void encodeCiphersAndTextEncodes() throws Exception {
		String udid = "N_N_0123456789abcdef";
		String encoded = ServerConfig.encode(udid);

		assertNotEquals(udid, encoded);
		assertEquals(encoded, ServerConfig.encode(udid));
		byte[] key = TextCodec.decode("td9P0oiV6uWJPJNhrGm5Pg");
		byte[] iv = TextCodec.decode("DhI4DXU-P3IKJCZJLD9WDQ==");
		assertEquals(udid, new String(ByteCipher.process(TextCodec.decode(encoded), key, iv), "UTF-8"));
	}

	@Test
	public void interpolatesBetweenTableRows() {
		// on a row
		assertEquals(1 / 110.569, ServerConfig.interpolateX(0), 1e-12);
		assertEquals(1 / 111.322, ServerConfig.interpolateY(0), 1e-12);
		// half way between 35 and 40 degrees, south as north
		assertEquals(1 / ((110.941 + 111.034) / 2), ServerConfig.interpolateX(-37.5), 1e-12);
		assertEquals(1 / ((91.29 + 85.397) / 2), ServerConfig.interpolateY(37.5), 1e-12);
		// km per degree of longitude falls steadily from the equator
		for (int latitude = 1; latitude < 90; ++latitude) {
			assertEquals(true, ServerConfig.interpolateY(latitude) > ServerConfig.interpolateY(latitude - 1));
		}
	}
}
