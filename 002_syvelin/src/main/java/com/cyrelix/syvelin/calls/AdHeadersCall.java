/*
 * Sends the device location and the wanted ad keys in its Call_ fields; Reply_AdHeaders, a
 * collection of AdHeader records, is filled from the server's answer.
 */
package com.cyrelix.syvelin.calls;

import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.model.LocationInfo;
import com.cyrelix.syvelin.util.AdHeaderCollection;
import com.cyrelix.syvelin.util.StringCollection;

/**
 * Asks for the headers of the given ad keys.
 */
public class AdHeadersCall extends BaseMessage {
	public LocationInfo Call_Location = new LocationInfo();
	public StringCollection Call_AdKeys = new StringCollection();

	public AdHeaderCollection Reply_AdHeaders = new AdHeaderCollection();
}
