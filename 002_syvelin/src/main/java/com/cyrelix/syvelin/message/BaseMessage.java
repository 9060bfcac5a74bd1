package com.cyrelix.syvelin.message;

import com.cyrelix.syvelin.core.Platform;
import com.jm.co.shallwead.sdk.message.SmmMessage;

/**
 * A message to the ad server. Its Call_ fields are sent and its Reply_ fields are filled from the
 * answer (Network.send); every message carries the country, SDK version, app key and device.
 */
public class BaseMessage extends SmmMessage {
	public String Call_ZZ_CountryISO = "";
	public int Call_ZZ_JarVersion = 0;
	public String Call_ZZ_AppKey = "";
	public long Call_ZZ_DeviceIDX = -1;

	// The platform's name as sent with each message.
	public static String forPlatform(Platform platform) {
		return platform.name();
	}
}
