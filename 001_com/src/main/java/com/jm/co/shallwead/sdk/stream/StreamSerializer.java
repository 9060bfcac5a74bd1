package com.jm.co.shallwead.sdk.stream;

/**
 * Writes and reads an object's state on its behalf.
 */
public interface StreamSerializer {
    void write(IJMStreamReadWrite obj, StreamWriter stream);

    void read(IJMStreamReadWrite obj, StreamReader stream);

    boolean isAssignable(Class clz, Class superClass);
}
