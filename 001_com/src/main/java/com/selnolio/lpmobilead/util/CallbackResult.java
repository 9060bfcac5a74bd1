package com.selnolio.lpmobilead.util;

import org.json.JSONObject;

/**
 * Receives the reply of one request; result is null when the request failed.
 */
public interface CallbackResult {
	void result(String status);

	void result(JSONObject result);
}
