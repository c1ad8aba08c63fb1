package com.lansavio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the server's answers: a run of blocks, each a 4-byte big-endian length and then that many
 * bytes.
 */
public class StreamUtils {

    // A missing answer reads as an empty one, which holds no block.
    public static InputStream wrap(byte[] bytes) {
        return new ByteArrayInputStream(bytes == null ? new byte[0] : bytes);
    }

    public static ByteBuffer readBuffer(InputStream in) throws IOException {
        return ByteBuffer.wrap(readAll(in));
    }

    /**
     * Returns the next block, or null where no whole block is left or its length is negative.
     */
    public static byte[] readBlock(ByteBuffer buffer) {
        if (buffer.remaining() < 4) return null;
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining()) return null;
        byte[] block = new byte[length];
        buffer.get(block);
        return block;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
