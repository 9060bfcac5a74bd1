package com.cyrelix.syvelin.message;

/**
 * Hears a message whose reply has arrived.
 */
public interface MessageListener {
	void onAdDownloaded(BaseMessage message);
}
