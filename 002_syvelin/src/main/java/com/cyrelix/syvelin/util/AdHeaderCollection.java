/*
 * Holds records in a Vector. writeTo emits the count and then each record's own writeTo, and
 * readFrom rebuilds that many records of itemClass. get and elementAt cast to AdHeader, so they
 * suit only AdHeader collections; records of other classes are read by iterating over them as
 * Object, as AdHeader.getCommands does.
 */
package com.cyrelix.syvelin.util;

import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.persist.BaseModule;
import com.jm.co.shallwead.sdk.stream.IJMStreamReadWrite;
import com.jm.co.shallwead.sdk.stream.StreamReader;
import com.jm.co.shallwead.sdk.stream.StreamWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * A stored list of records of one class, AdHeader unless another is given (e.g. AdQuery). It is
 * written as its size followed by each record, and read back by creating records of that class.
 */
public class AdHeaderCollection extends BaseModule implements Iterable<AdHeader> {
	/**
	 * The class readFrom instantiates; it needs a public no-argument constructor and must
	 * implement IJMStreamReadWrite.
	 */
	private final Class itemClass;
	private final Vector items = new Vector();

	public AdHeaderCollection() {
		this(AdHeader.class);
	}

	public AdHeaderCollection(Class itemClass) {
		this.itemClass = itemClass;
	}

	public void add(Object item) {
		items.add(item);
	}

	public AdHeader get(int index) {
		return (AdHeader) items.get(index);
	}

	public AdHeader elementAt(int index) {
		return get(index);
	}

	public int indexOf(Object item) {
		return items.indexOf(item);
	}

	public Object remove(int index) {
		return items.remove(index);
	}

	/**
	 * Matches with equals, so for AdHeader records the first one with the same key is removed.
	 */
	public boolean remove(Object item) {
		return items.remove(item);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

	@Override
	public Iterator<AdHeader> iterator() {
		return items.iterator();
	}

	@Override
	public void writeTo(StreamWriter stream) throws IOException {
		stream.write(items.size());
		for (Object item : items) {
			((IJMStreamReadWrite) item).writeTo(stream);
		}
	}

	@Override
	public void readFrom(StreamReader stream) throws IOException {
		// Clearing first makes a read replace the contents; a count of 0 leaves the list empty.
		items.clear();
		int count = stream.readInt();
		for (int i = 0; i < count; ++i) {
			try {
				IJMStreamReadWrite item = (IJMStreamReadWrite) itemClass.newInstance();
				item.readFrom(stream);
				items.add(item);
			} catch (InstantiationException e) {
				// Reflection failures surface as IOException; records read before the failure stay
				// in the list.
				throw new IOException(e);
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
		}
	}
}
