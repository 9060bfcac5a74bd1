package com.cyrelix.syvelin.config;

import android.os.Environment;

import com.cyrelix.syvelin.calls.AdHeadersCall;
import com.cyrelix.syvelin.calls.DownloadableAdsCall;
import com.cyrelix.syvelin.calls.LocationPermitCall;
import com.cyrelix.syvelin.calls.ShortCutAdCall;
import com.cyrelix.syvelin.calls.ShowableCheckCall;
import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.message.DeviceRegisterMessage;
import com.cyrelix.syvelin.protocol.AdKeysRequest;
import com.cyrelix.syvelin.protocol.CacheRequest;
import com.cyrelix.syvelin.protocol.ContentRequest;
import com.jm.co.shallwead.sdk.smm.SMMClass;

/**
 * Where the SDK keeps its shared files, the key of the ad server's traffic, and the table of
 * message classes and the ids they travel under.
 */
public final class StorageUtil {
	public static final byte[] key = {
		(byte) 0x53, (byte) 0x79, (byte) 0x76, (byte) 0x65, (byte) 0x4c, (byte) 0x69, (byte) 0x6e, (byte) 0x2d,
		(byte) 0x9e, (byte) 0x21, (byte) 0x7a, (byte) 0xc4, (byte) 0x05, (byte) 0xd8, (byte) 0x33, (byte) 0x6b
	};

	public static final SMMClass[] slots = {
		new SMMClass(1, DeviceRegisterMessage.class),
		new SMMClass(2, DownloadableAdsCall.class),
		new SMMClass(3, AdHeadersCall.class),
		new SMMClass(4, ShowableCheckCall.class),
		new SMMClass(5, CacheRequest.class),
		new SMMClass(6, ShortCutAdCall.class),
		new SMMClass(7, AdKeysRequest.class),
		new SMMClass(8, ContentRequest.class),
		new SMMClass(9, LocationPermitCall.class),
	};

	// The shared "ShallWeAd" folder on the external storage, ending in "/".
	public static String getBaseDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/ShallWeAd/";
	}

	// Whether the message is of a class the server knows: one in the table NetService.init set
	// from slots.
	public static boolean hasCachedAd(BaseMessage message) {
		try {
			SMMClass.idOf(message.getClass());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
