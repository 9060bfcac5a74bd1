package com.selnolio.lpmobilead.util;

import android.content.Context;

import java.util.Map;

/**
 * Receives the publish-state reply of LPSession.queryPublishState as a map of its keys and values.
 */
public interface LPServiceCallback {
	void onReturn(Context ctx, Map<String, String> map);
}
