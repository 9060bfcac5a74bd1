/*
 * Encodes primitives, strings and byte arrays into a DataOutputStream over the given output, in
 * the layout that BinaryReader decodes. Each write appends at once with no type tag, so the reader
 * must ask for values in the same order. The out field is public, so callers can flush it before
 * taking the bytes, as CallSerializerTest does.
 */
package com.jm.co.shallwead.sdk.binary;

import com.jm.co.shallwead.sdk.stream.StreamWriter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Big-endian binary writer. A String or byte[] goes as its length (-1 for null) and its bytes; a
 * String's bytes are UTF-8.
 */
public final class BinaryWriter implements StreamWriter {
    public final DataOutputStream out;

    public BinaryWriter(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    @Override
    public void write(String value) throws IOException {
        // Routing strings through the byte-array overload gives them the same length prefix and
        // the same -1 null marker.
        write(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void write(boolean value) throws IOException {
        out.writeBoolean(value);
    }

    @Override
    public void write(byte value) throws IOException {
        out.writeByte(value);
    }

    @Override
    public void write(short value) throws IOException {
        out.writeShort(value);
    }

    @Override
    public void write(int value) throws IOException {
        out.writeInt(value);
    }

    @Override
    public void write(long value) throws IOException {
        out.writeLong(value);
    }

    @Override
    public void write(float value) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public void write(double value) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public void write(byte[] value) throws IOException {
        if (value == null) {
            // BinaryReader treats any negative length as null, so an empty array (length 0) stays
            // distinct from null.
            out.writeInt(-1);
            return;
        }
        // The length counts bytes, not characters: a 3-character Korean string is written with
        // length 9, since each of those characters takes 3 bytes in UTF-8.
        out.writeInt(value.length);
        out.write(value);
    }

    public void close() throws IOException {
        // Closing the data stream also closes the wrapped output stream.
        out.close();
    }
}
