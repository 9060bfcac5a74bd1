/*
 * Streams those public, non-final, non-static fields of an SmmMessage whose names start with a
 * given prefix, in name order, and hands each value to ReflectFields. Fields without the prefix
 * are not streamed, and SmmMessage.onSkippedField is called once for each of them. serialize
 * always uses the prefix Call_. When the message reports itself compressed, serialize first writes
 * the fields into an in-memory buffer and then writes the compressed bytes of that buffer to the
 * target stream.
 */
package com.jm.co.shallwead.sdk.smm;

import com.jm.co.shallwead.sdk.binary.BinaryReader;
import com.jm.co.shallwead.sdk.binary.BinaryWriter;
import com.jm.co.shallwead.sdk.collection.ObjectArray;
import com.jm.co.shallwead.sdk.compress.Compressor;
import com.jm.co.shallwead.sdk.message.SmmMessage;
import com.jm.co.shallwead.sdk.reflect.ReflectFields;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class CallSerializer {
    /**
     * Reads values from stream into the matching fields of obj, in the same sorted order that the
     * writer overload uses.
     */
    public static void serializeCalls(SmmMessage obj, String callPrefix, BinaryReader stream) {
        for (Field field : (Iterable<Field>) getFields(obj)) {
            if (field.getName().startsWith(callPrefix)) {
                ReflectFields.readField(obj, field, stream);
            } else {
                SmmMessage.onSkippedField();
            }
        }
    }

    private static void serializeCalls(SmmMessage obj, String callPrefix, BinaryWriter stream) {
        for (Field field : (Iterable<Field>) getFields(obj)) {
            if (field.getName().startsWith(callPrefix)) {
                ReflectFields.writeField(obj, field, stream);
            } else {
                SmmMessage.onSkippedField();
            }
        }
    }

    private static ObjectArray getFields(SmmMessage obj) {
        ObjectArray array = new ObjectArray();
        Field[] fields = obj.getClass().getFields();
        for (Field field : fields) {
            if (!field.getName().startsWith("this$")) {
                if (Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (Modifier.isPublic(field.getModifiers())) {
                    array.add(field);
                }
            }
        }
        // Name order makes the reader and the writer walk the fields identically; for example,
        // Call_a comes before Call_b whatever order reflection returned.
        array.sort(new FieldNameComparator());
        return array;
    }

    public static void serialize(SmmMessage smmObj, BinaryWriter callStream) {
        try {
            if (smmObj.isCompressed()) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                BinaryWriter compressedStream = new BinaryWriter(out);
                serializeCalls(smmObj, "Call_", compressedStream);
                // Flushing first makes every buffered byte reach out before toByteArray copies it.
                compressedStream.out.flush();
                // The compressed block is written to callStream as a single value.
                callStream.write(Compressor.compress(out.toByteArray()));
                compressedStream.close();
                out.close();
            } else {
                serializeCalls(smmObj, "Call_", callStream);
            }
        } catch (Throwable e) {
            // Any failure, checked or not, is passed on unchanged through rethrow.
            throw rethrow(e);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
