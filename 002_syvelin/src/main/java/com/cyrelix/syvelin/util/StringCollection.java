/*
 * An ArrayList of strings that can also stream itself, so it can serve as a message field or as a
 * stored record.
 */
package com.cyrelix.syvelin.util;

import com.jm.co.shallwead.sdk.stream.IJMStreamReadWrite;
import com.jm.co.shallwead.sdk.stream.StreamReader;
import com.jm.co.shallwead.sdk.stream.StreamWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A stored list of strings (ad keys, image keys): its size, then each string.
 */
public class StringCollection extends ArrayList<String> implements IJMStreamReadWrite {
	@Override
	public void writeTo(StreamWriter stream) throws IOException {
		stream.write(size());
		for (String item : this) {
			stream.write(item);
		}
	}

	@Override
	public void readFrom(StreamReader stream) throws IOException {
		// Replaces the contents. A count of 0 leaves the list empty, and the strings are read in
		// the order they were written.
		clear();
		int count = stream.readInt();
		for (int i = 0; i < count; ++i) {
			add(stream.readString());
		}
	}
}
