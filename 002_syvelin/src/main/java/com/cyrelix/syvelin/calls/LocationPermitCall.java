package com.cyrelix.syvelin.calls;

import com.cyrelix.syvelin.message.BaseMessage;

/**
 * Tells the server the user permitted location use.
 */
public class LocationPermitCall extends BaseMessage {
	public boolean Call_PermittedLocation = false;
}
