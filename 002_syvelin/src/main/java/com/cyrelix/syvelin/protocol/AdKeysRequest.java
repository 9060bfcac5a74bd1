package com.cyrelix.syvelin.protocol;

import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.model.AdQuery;
import com.cyrelix.syvelin.util.AdHeaderCollection;

/**
 * Sends the kept banner views (AdQuery records).
 */
public class AdKeysRequest extends BaseMessage {
	public AdHeaderCollection Call_RequestedAdKeys = new AdHeaderCollection(AdQuery.class);
}
