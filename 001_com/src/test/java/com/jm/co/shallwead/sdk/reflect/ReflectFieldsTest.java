/*
 * Round-trips SmmMessage subclasses through ReflectFields, writing with BinaryWriter into a byte
 * array and reading back with BinaryReader. The tests check each supported field kind, a nested
 * message, an enum name that matches no constant, an unsupported field type and a null nested
 * object. The write and read helpers pair a fresh ReflectFields with an in-memory stream, so each
 * test sees exactly the bytes one object produced.
 */
package com.jm.co.shallwead.sdk.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jm.co.shallwead.sdk.binary.BinaryReader;
import com.jm.co.shallwead.sdk.binary.BinaryWriter;
import com.jm.co.shallwead.sdk.message.SmmMessage;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ReflectFieldsTest {
    public enum Color { RED, GREEN }

    public static class Inner extends SmmMessage {
        public String name = "inner";
        public long stamp = 7L;
    }

    public static class Record extends SmmMessage {
        public boolean flag;
        public byte b;
        public short s;
        public int i;
        public long l;
        public float f;
        public double d;
        public String text;
        public String nothing;
        public byte[] data;
        public Color color = Color.RED;
        public Inner inner = new Inner();
        public static int counter = 3;
        public final int fixed = 1;
    }

    /**
     * Renamed mirrors Counted's field names but stores color as a String whose value, BLUE, is not
     * a Color constant.
     */
    public static class Renamed extends SmmMessage {
        public String color = "BLUE";
        public int count = 42;
    }

    public static class Counted extends SmmMessage {
        public Color color = Color.GREEN;
        public int count;
    }

    /**
     * FieldType lists echar, yet the test below expects a char field to be rejected on both write
     * and read.
     */
    public static class WithChar extends SmmMessage {
        public char c = 'x';
    }

    /**
     * The helper declares no checked exception, yet unsupportedTypeFailsOnBothSides expects an
     * IOException out of it; read failures instead arrive wrapped in IllegalStateException.
     */
    private static byte[] write(SmmMessage obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ReflectFields().write(obj, new BinaryWriter(out));
        return out.toByteArray();
    }

    private static void read(SmmMessage obj, byte[] bytes) {
        new ReflectFields().read(obj, new BinaryReader(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void writesAndReadsBackEveryPublicField() {
        Record rec = new Record();
        rec.flag = true;
        rec.b = -5;
        rec.s = 300;
        rec.i = 123456;
        // 1L << 40 needs more than 32 bits, so any truncation of the long would show up here.
        rec.l = 1L << 40;
        rec.f = 1.5f;
        rec.d = -2.25;
        // The non-ASCII text checks that the string is framed by its UTF-8 byte length rather than
        // its character count.
        rec.text = "한글 text";
        rec.data = new byte[] {1, 2, 3};
        rec.color = Color.GREEN;
        rec.inner.name = "nested";
        rec.inner.stamp = 99L;

        Record back = new Record();
        read(back, write(rec));

        assertTrue(back.flag);
        assertEquals(-5, back.b);
        assertEquals(300, back.s);
        assertEquals(123456, back.i);
        assertEquals(1L << 40, back.l);
        assertEquals(1.5f, back.f, 0f);
        assertEquals(-2.25, back.d, 0.0);
        assertEquals("한글 text", back.text);
        // nothing stays null on both sides, which exercises the -1 length marker.
        assertNull(back.nothing);
        assertArrayEquals(new byte[] {1, 2, 3}, back.data);
        assertEquals(Color.GREEN, back.color);
        assertEquals("nested", back.inner.name);
        assertEquals(99L, back.inner.stamp);
    }

    @Test
    public void unknownEnumNameKeepsOldValueAndStreamStaysAligned() {
        Counted back = new Counted();
        // If reading the unknown enum name lost alignment, count would receive the wrong bytes;
        // getting 42 back shows the whole name string was consumed.
        read(back, write(new Renamed()));
        // GREEN is Counted's initial value, kept because BLUE names no Color constant.
        assertEquals(Color.GREEN, back.color);
        assertEquals(42, back.count);
    }

    @Test
    public void unsupportedTypeFailsOnBothSides() {
        try {
            write(new WithChar());
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
        try {
            // Eight zero bytes give the read something to consume, so the expected failure comes
            // from the char field type and not from an empty stream.
            read(new WithChar(), new byte[8]);
            fail();
        } catch (IllegalStateException e) {
            // Reads report the unsupported type as an IllegalStateException that wraps an
            // IOException.
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test(expected = IllegalStateException.class)
    public void nullNestedObjectFails() {
        Record rec = new Record();
        // Unlike a null String or byte[], a null nested message is expected to make write throw
        // IllegalStateException.
        rec.inner = null;
        write(rec);
    }
}
