/*
 * Decodes the big-endian stream that BinaryWriter produces, one value per call, through a
 * DataInputStream wrapped around the given input. Nothing in the stream marks a value's type, so
 * values must be read in the same order and types they were written. Strings and byte arrays carry
 * a length prefix, and a negative length means null.
 */
package com.jm.co.shallwead.sdk.binary;

import com.jm.co.shallwead.sdk.stream.StreamReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what BinaryWriter wrote.
 */
public final class BinaryReader implements StreamReader {
    private final DataInputStream in;

    public BinaryReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    @Override
    public String readString() throws IOException {
        // Strings share the byte-array framing, so a null string comes back as null rather than as
        // an empty string.
        byte[] bytes = readBytes();
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return in.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return in.readByte();
    }

    @Override
    public short readShort() throws IOException {
        return in.readShort();
    }

    @Override
    public int readInt() throws IOException {
        return in.readInt();
    }

    @Override
    public long readLong() throws IOException {
        return in.readLong();
    }

    @Override
    public float readFloat() throws IOException {
        return in.readFloat();
    }

    @Override
    public double readDouble() throws IOException {
        return in.readDouble();
    }

    @Override
    public byte[] readBytes() throws IOException {
        // Example: the bytes 00 00 00 03 followed by three data bytes give a 3-byte array, while
        // FF FF FF FF reads as -1 and gives null.
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        // readFully blocks until all length bytes arrive and throws EOFException if the stream
        // ends first, so a truncated array never comes back short.
        in.readFully(bytes);
        return bytes;
    }
}
