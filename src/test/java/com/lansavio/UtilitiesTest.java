/*
 * Checks the static StringTable, ReaderInputStream, NullOutputStream and the length-prefixed block
 * reading of StreamUtils. StringTable is shared by all tests, so each of its tests clears it
 * first. The block test shows that a block is returned only when all of its bytes are present.
 */
package com.lansavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** StringTable, ReaderInputStream, NullOutputStream and the block format of the server's answers. */
public class UtilitiesTest {

    @Test
    public void theStringTableIndexesPutsGetsAndClears() {
        StringTable.clear();
        assertEquals(0, StringTable.indexOrAdd("a"));
        assertEquals(1, StringTable.indexOrAdd("b"));
        assertEquals(0, StringTable.indexOrAdd("a"));
        // Indices are assigned one after another, so "s14" lands at 14.
        for (int i = 2; i < 15; i++) assertEquals(i, StringTable.indexOrAdd("s" + i));
        assertEquals("s14", StringTable.get(14));
        // put can leave a gap, and the next indexOrAdd continues after the highest index used, 40
        // plus one.
        StringTable.put("far", 40);
        assertEquals("far", StringTable.get(40));
        assertEquals(41, StringTable.indexOrAdd("next"));
        // An index past the table gives null rather than an exception.
        assertNull(StringTable.get(1000));
        StringTable.clear();
        assertEquals(-1, StringTable.indexOf("a"));
    }

    @Test
    public void theStringTableCanBeReadWhileAnotherThreadGrowsIt() throws Exception {
        StringTable.clear();
        final Throwable[] failure = new Throwable[1];
        // The reader keeps looking up a missing string while the main thread adds 2000 entries.
        // Any exception the reader throws is kept in failure and fails the test.
        Thread reader = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) StringTable.indexOf("absent");
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        reader.start();
        for (int i = 0; i < 2000 && failure[0] == null; i++) StringTable.indexOrAdd("s" + i);
        reader.interrupt();
        reader.join();
        assertNull(failure[0]);
    }

    @Test
    public void theReaderStreamEncodesAcrossItsBuffers() throws Exception {
        StringBuilder text = new StringBuilder();
        // Each repeat mixes 1-, 2-, 3- and 4-byte UTF-8 characters, and the emoji is a surrogate
        // pair. The buffer size of 3 forces characters and pairs to be split across refills.
        for (int i = 0; i < 50; i++) text.append("h\u00e9llo \u20ac \ud83d\ude00 ");
        ReaderInputStream in = new ReaderInputStream(new StringReader(text.toString()), StandardCharsets.UTF_8, 3);
        // A zero-length read returns 0, not -1.
        assertEquals(0, in.read(new byte[1], 0, 0));
        assertArrayEquals(text.toString().getBytes(StandardCharsets.UTF_8), StreamUtils.readAll(in));
        assertEquals(-1, in.read());
        NullOutputStream.INSTANCE.write(null);
    }

    @Test
    public void aBlockIsReadOnlyWhenItIsWhole() throws Exception {
        // The first block has length 2 and holds 7, 8. The second claims length 5 but has only one
        // byte, so it reads as null.
        ByteBuffer answer = StreamUtils.readBuffer(StreamUtils.wrap(new byte[] {0, 0, 0, 2, 7, 8, 0, 0, 0, 5, 1}));
        assertArrayEquals(new byte[] {7, 8}, StreamUtils.readBlock(answer));
        assertNull(StreamUtils.readBlock(answer));
        // A length of -1 is rejected, and an empty wrapped stream has no block.
        assertNull(StreamUtils.readBlock(ByteBuffer.wrap(new byte[] {-1, -1, -1, -1, 0})));
        assertNull(StreamUtils.readBlock(StreamUtils.readBuffer(StreamUtils.wrap(null))));
    }
}
