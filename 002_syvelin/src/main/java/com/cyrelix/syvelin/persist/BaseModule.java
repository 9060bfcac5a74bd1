package com.cyrelix.syvelin.persist;

import com.cyrelix.syvelin.io.LocalFile;
import com.jm.co.shallwead.sdk.binary.BinaryReader;
import com.jm.co.shallwead.sdk.binary.BinaryWriter;
import com.jm.co.shallwead.sdk.reflect.ReflectFields;
import com.jm.co.shallwead.sdk.stream.IJMStreamReadWrite;
import com.jm.co.shallwead.sdk.stream.StreamReader;
import com.jm.co.shallwead.sdk.stream.StreamWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A record kept through its public fields (ReflectFields), in memory streams or in a LocalFile.
 * Subclasses need a public no-argument constructor where a collection rebuilds them.
 */
public class BaseModule implements IJMStreamReadWrite {
	@Override
	public void writeTo(StreamWriter stream) throws IOException {
		new ReflectFields().write(this, stream);
	}

	@Override
	public void readFrom(StreamReader stream) throws IOException {
		new ReflectFields().read(this, stream);
	}

	public void load(LocalFile file) throws IOException {
		readFrom(new BinaryReader(new ByteArrayInputStream(file.readBytes())));
	}

	public void save(LocalFile file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryWriter writer = new BinaryWriter(out);
		writeTo(writer);
		writer.out.flush();
		file.writeBytes(out.toByteArray());
	}
}
