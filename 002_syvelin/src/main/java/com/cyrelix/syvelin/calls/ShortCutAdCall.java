package com.cyrelix.syvelin.calls;

import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.util.AdHeaderCollection;

/**
 * Asks for the shortcut ads offered to this device.
 */
public class ShortCutAdCall extends BaseMessage {
	public AdHeaderCollection Reply_ShortCutAds = new AdHeaderCollection();
}
