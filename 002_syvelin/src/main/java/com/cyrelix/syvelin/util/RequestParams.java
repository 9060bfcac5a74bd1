package com.cyrelix.syvelin.util;

import java.util.ArrayList;

/**
 * Form parameters as name and value pairs, in the order they were added.
 */
public final class RequestParams {
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	public void add(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	public int size() {
		return names.size();
	}

	public String name(int index) {
		return names.get(index);
	}

	public Object value(int index) {
		return values.get(index);
	}
}
