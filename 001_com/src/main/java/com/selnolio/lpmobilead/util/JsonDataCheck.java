package com.selnolio.lpmobilead.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one ad item; a missing or mistyped field throws, so the caller skips that item.
 */
public class JsonDataCheck {
	private final JSONObject mJson;

	public JsonDataCheck(JSONObject json) {
		mJson = json;
	}

	public String getString(String key) throws JSONException {
		return mJson.getString(key);
	}

	public int getInt(String key) throws JSONException {
		return mJson.getInt(key);
	}
}
