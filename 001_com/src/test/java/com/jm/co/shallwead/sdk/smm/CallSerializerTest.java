/*
 * Checks CallSerializer's framing. serialize writes a message through a BinaryWriter, and
 * serializeCalls reads back into a fresh message only the fields whose names start with a prefix.
 * The plain case shows that only the prefixed fields are sent. The compressed case shows that the
 * whole payload arrives as one length-prefixed deflate block.
 */
package com.jm.co.shallwead.sdk.smm;

import static org.junit.Assert.assertEquals;

import com.jm.co.shallwead.sdk.binary.BinaryReader;
import com.jm.co.shallwead.sdk.binary.BinaryWriter;
import com.jm.co.shallwead.sdk.compress.Compressor;
import com.jm.co.shallwead.sdk.message.SmmMessage;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CallSerializerTest {
    public static class Query extends SmmMessage {
        public String Call_Name;
        public int Call_Count;
        /**
         * Reply_Total lacks the Call_ prefix and starts at -1, so still reading -1 afterwards
         * proves it was not carried.
         */
        public int Reply_Total = -1;
    }

    public static class PackedQuery extends Query {
        @Override
        public boolean isCompressed() {
            return true;
        }
    }

    private static byte[] serialize(SmmMessage msg) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryWriter writer = new BinaryWriter(out);
        CallSerializer.serialize(msg, writer);
        // Flushing through the public out field makes sure every written byte has reached the
        // array before it is copied.
        writer.out.flush();
        return out.toByteArray();
    }

    @Test
    public void plainMessageCarriesOnlyItsCallFields() throws Exception {
        Query sent = new Query();
        sent.Call_Name = "banner";
        sent.Call_Count = 3;
        sent.Reply_Total = 10;
        ByteArrayInputStream in = new ByteArrayInputStream(serialize(sent));

        Query got = new Query();
        CallSerializer.serializeCalls(got, "Call_", new BinaryReader(in));
        assertEquals("banner", got.Call_Name);
        assertEquals(3, got.Call_Count);
        assertEquals(-1, got.Reply_Total);
        // Nothing left unread means the stream held exactly the Call_ fields and nothing for
        // Reply_Total.
        assertEquals(0, in.available());
    }

    @Test
    public void compressedMessageIsOneBlock() throws Exception {
        PackedQuery sent = new PackedQuery();
        // 500 repeated characters compress well, and the decompressed text must still match
        // exactly.
        sent.Call_Name = "x".repeat(500);
        sent.Call_Count = 9;
        BinaryReader block = new BinaryReader(new ByteArrayInputStream(serialize(sent)));
        // The serialized stream is a single byte-array frame; inflating it gives the plain field
        // stream, which serializeCalls reads just as in the uncompressed case.
        byte[] plain = Compressor.decompress(block.readBytes());

        Query got = new Query();
        CallSerializer.serializeCalls(got, "Call_", new BinaryReader(new ByteArrayInputStream(plain)));
        assertEquals(sent.Call_Name, got.Call_Name);
        assertEquals(9, got.Call_Count);
    }
}
