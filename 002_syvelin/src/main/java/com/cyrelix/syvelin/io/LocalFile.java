package com.cyrelix.syvelin.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A local file opened in a RandomAccessFile mode ("r" or "rw"). Opening "rw" creates the file but
 * keeps its content, so the same handle can load and save.
 */
public final class LocalFile {
	public final File file;
	private final RandomAccessFile access;

	public LocalFile(File file, String mode) throws IOException {
		this.file = file;
		this.access = new RandomAccessFile(file, mode);
	}

	public LocalFile(String path, String mode) throws IOException {
		this(new File(path), mode);
	}

	// The whole file from its start.
	public byte[] readBytes() throws IOException {
		byte[] data = new byte[(int) access.length()];
		access.seek(0);
		access.readFully(data);
		return data;
	}

	// Replaces the whole content.
	public void writeBytes(byte[] data) throws IOException {
		access.seek(0);
		access.setLength(0);
		access.write(data);
	}

	public void close() {
		try {
			access.close();
		} catch (IOException e) {
			// already closed or gone
		}
	}
}
