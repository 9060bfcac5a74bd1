package com.jm.co.shallwead.sdk.stream;

import java.io.IOException;

/**
 * Writes the value types that ReflectFields supports. A null String or byte[] is allowed.
 */
public interface StreamWriter {
    void write(String value) throws IOException;

    void write(boolean value) throws IOException;

    void write(byte value) throws IOException;

    void write(short value) throws IOException;

    void write(int value) throws IOException;

    void write(long value) throws IOException;

    void write(float value) throws IOException;

    void write(double value) throws IOException;

    void write(byte[] value) throws IOException;
}
