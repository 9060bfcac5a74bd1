package com.jm.co.shallwead.sdk.stream;

import java.io.IOException;

/**
 * An object that writes itself to a stream and reads itself back in the same order.
 */
public interface IJMStreamReadWrite {
    void writeTo(StreamWriter stream) throws IOException;

    void readFrom(StreamReader stream) throws IOException;
}
