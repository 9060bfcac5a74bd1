package com.jm.co.shallwead.sdk.message;

import com.jm.co.shallwead.sdk.reflect.ReflectFields;
import com.jm.co.shallwead.sdk.stream.IJMStreamReadWrite;
import com.jm.co.shallwead.sdk.stream.StreamReader;
import com.jm.co.shallwead.sdk.stream.StreamWriter;

/**
 * A message whose public fields travel through ReflectFields. CallSerializer writes only the
 * fields of one prefix, compressed when isCompressed() says so.
 */
public class SmmMessage implements IJMStreamReadWrite {

    public boolean isCompressed() {
        return false;
    }

    /**
     * Hook called by CallSerializer for each field outside the prefix; such fields take no stream data.
     */
    public static void onSkippedField() {
    }

    @Override
    public void writeTo(StreamWriter stream) {
        new ReflectFields().write(this, stream);
    }

    @Override
    public void readFrom(StreamReader stream) {
        new ReflectFields().read(this, stream);
    }
}
