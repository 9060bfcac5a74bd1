package com.cyrelix.syvelin.protocol;

import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.model.LocationInfo;

/**
 * Reports one content event of an ad (a click, an install); the event code travels in
 * Call_AdViewDuration.
 */
public class ContentRequest extends BaseMessage {
	public LocationInfo Call_Location = new LocationInfo();
	public String Call_AdKey = "";
	public int Call_AdViewDuration = 0;
}
