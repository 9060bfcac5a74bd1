package com.cyrelix.syvelin.calls;

import com.cyrelix.syvelin.message.BaseMessage;
import com.cyrelix.syvelin.util.StringCollection;

/**
 * Asks which of the cached ads may be shown now.
 */
public class ShowableCheckCall extends BaseMessage {
	public StringCollection Call_HasAdKeys = new StringCollection();

	public StringCollection Reply_ShowableAdKeys = new StringCollection();
}
