package com.jm.co.shallwead.sdk.stream;

import java.io.IOException;

/**
 * Reads back what a StreamWriter wrote, value by value in the same order.
 */
public interface StreamReader {
    String readString() throws IOException;

    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    short readShort() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    float readFloat() throws IOException;

    double readDouble() throws IOException;

    byte[] readBytes() throws IOException;
}
