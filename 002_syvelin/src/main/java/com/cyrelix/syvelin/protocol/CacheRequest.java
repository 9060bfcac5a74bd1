package com.cyrelix.syvelin.protocol;

import com.cyrelix.syvelin.message.BaseMessage;

/**
 * Asks for one cache file by type and key. Reply_Buffer stays null when the server's file is not
 * newer than Call_LocalLastModified.
 */
public class CacheRequest extends BaseMessage {
	public String Call_CacheKey = "";
	public int Call_CacheType = 0;
	public int Call_DeviceWidth = 0;
	public long Call_LocalLastModified = 0;

	public byte[] Reply_Buffer = null;
}
