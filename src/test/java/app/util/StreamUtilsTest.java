/*
 * Checks StreamUtils reading big-endian ints, longs, doubles and length-prefixed UTF-8 strings
 * from a file, its failures at the end of a stream, its int read that returns null when bytes run
 * out, and reading a string from a stream that returns at most three bytes per read.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamUtilsTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    // The media info store reads back records written big-endian with a length-prefixed UTF-8 string.
    @Test
    public void readsABigEndianRecordBackAndStopsAtItsEnd() throws Exception {
        File file = dir.newFile("record");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(-2);
            out.writeLong(0x0102030405060708L);
            out.writeDouble(-48.8566);
            byte[] name = "Zürich 東京".getBytes("UTF-8");
            out.writeInt(name.length);
            out.write(name);
            out.writeInt(0);
            // Only two trailing bytes, too few for the int read at the end.
            out.write(new byte[] {9, 9});
        }
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(-2, StreamUtils.readInt(in, new byte[4], 0));
            // A null buffer is accepted as well as a supplied one.
            assertEquals(0x0102030405060708L, StreamUtils.readLong(in, null, 1));
            assertEquals(-48.8566, StreamUtils.readDouble(in), 0.0);
            // The two-byte buffer is smaller than the string, which is still read whole.
            assertEquals("Zürich 東京", StreamUtils.readUtf8String(in, new byte[2]));
            // A length of zero gives the empty string.
            assertEquals("", StreamUtils.readUtf8String(in, null));
            try {
                StreamUtils.readInt(in, null, 0);
                fail("two bytes left cannot make an int");
            } catch (EOFException expected) {
            }
        }
        byte[] bytes = {1, 2, 3, 4};
        // This call reads the bytes little-endian, so 1, 2, 3, 4 give 0x04030201.
        assertEquals(0x04030201, (int) StreamUtils.readIntOrNull(new ByteArrayInputStream(bytes), null, false));
        // Three bytes cannot make an int, so this call returns null instead of throwing.
        assertNull(StreamUtils.readIntOrNull(new ByteArrayInputStream(new byte[3]), null, true));
        try {
            // The length says 5, but only one body byte follows.
            StreamUtils.readUtf8String(new ByteArrayInputStream(new byte[] {0, 0, 0, 5, 'a'}), null);
            fail("a body shorter than its length must not pass");
        } catch (RuntimeException expected) {
            assertEquals("Insufficient bytes read from stream.", expected.getMessage());
        }
    }

    // A content provider's pipe hands a string over in chunks, which may split its length; every chunk is read.
    @Test
    public void readsAStringThatArrivesInChunks() throws Exception {
        byte[] text = "Rue de la Paix 12, 75002 Paris".getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(text.length);
            out.write(text);
        }
        InputStream chunked = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Each read is capped at 3 bytes, so the 4-byte length arrives in two reads and
                // the 30-byte text in ten.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        assertEquals("Rue de la Paix 12, 75002 Paris", StreamUtils.readUtf8String(chunked, null));
    }
}
