package com.lansavio;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * <p>
 * ReaderInputStream is used to wrap a Reader and transform its character stream to a byte stream with given encoding.
 * <p>
 * It uses an internal CharsetEncoder to handle the encoding.
 */
@SuppressWarnings("javadoc")
public class ReaderInputStream extends InputStream {

    /**
     * Default input buffer size, counted in chars.
     */
    private static final int BUFFER_SIZE = 1024;
    
    private final Reader reader;
    private final CharsetEncoder encoder;

    /**
     * CharBuffer used as input for the encoder. It should be reasonably large as we read data from the underlying
     * Reader into this buffer.
     */
    private final CharBuffer charBuffer;

    /**
     * ByteBuffer used as output for the encoder. This buffer can be small as it is only used to transfer data from the
     * encoder to the buffer provided by the caller.
     */
    private final ByteBuffer byteBuffer;

    /**
     * Flag to indicate the end of input data.
     */
    private boolean endOfInput;

    /**
     * The most recent 'CoderResult' returned by the char to byte encoder.
     */
    private CoderResult coderResult;

    /**
     * Construct a {@link ReaderInputStream} for the specified {@link Reader} with a default buffer size.
     *
     * @param reader Reader.
     * @param encoder The charset encoder to encode reader data.
     */
    public ReaderInputStream(final Reader reader, final CharsetEncoder encoder) {
        this(reader, encoder, BUFFER_SIZE);
    }

    /**
     * Construct a {@link ReaderInputStream} for the specified {@link Reader}.
     *
     * @param reader Reader.
     * @param encoder The charset encoder to encode reader data.
     * @param bufferSize The size of the input buffer in number of characters.
     */
    public ReaderInputStream(final Reader reader, final CharsetEncoder encoder, final int bufferSize) {
        this.reader = reader;
        this.encoder = encoder;
        this.charBuffer = CharBuffer.allocate(bufferSize);
        // Flipping a fresh buffer leaves nothing to read. The first read therefore always calls
        // fillBuffer.
        this.charBuffer.flip();
        // Output buffer of 128 bytes, also flipped to start empty. Encoded bytes pass through it
        // into the caller's array.
        this.byteBuffer = ByteBuffer.allocate(128);
        this.byteBuffer.flip();
    }

    /**
     * Constructs a {@code ReaderInputStream} for the specified {@link Reader} with the given buffer size.
     *
     * @param reader Reader
     * @param charset The charset encoding.
     * @param bufferSize The size of the buffer.
     */
    public ReaderInputStream(final Reader reader, final Charset charset, final int bufferSize) {
        // REPLACE turns malformed or unmappable chars into replacement bytes instead of an error
        // result from encode.
        this(reader,
             charset.newEncoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE),
             bufferSize);
    }

    /**
     * Constructs a {@code ReaderInputStream} for the specified {@link Reader} with a default buffer size.
     *
     * @param reader Reader.
     * @param charset The charset encoding.
     */
    public ReaderInputStream(final Reader reader, final Charset charset) {
        this(reader, charset, BUFFER_SIZE);
    }

    /**
     * Constructs a {@code ReaderInputStream} for the specified {@link Reader} with the given buffer size.
     *
     * @param reader Reader.
     * @param charsetName The name of the charset encoding.
     * @param bufferSize The size of the buffer.
     */
    public ReaderInputStream(final Reader reader, final String charsetName, final int bufferSize) {
        this(reader, Charset.forName(charsetName), bufferSize);
    }

    /**
     * Constructs a {@code ReaderInputStream} for the specified {@link Reader} with a default buffer size.
     *
     * @param reader Reader.
     * @param charsetName The name of the charset encoding.
     */
    public ReaderInputStream(final Reader reader, final String charsetName) {
        this(reader, charsetName, BUFFER_SIZE);
    }

    /**
     * Constructs a {@code ReaderInputStream} for the specified {@link Reader} with a default buffer size.
     *
     * @param reader Reader.
     */
    public ReaderInputStream(final Reader reader) {
        this(reader, Charset.defaultCharset());
    }

    /**
     * Fill the byte buffer.
     *
     * @throws IOException If an I/O error occurs
     */
    private void fillBuffer() throws IOException {
        // More chars are read only on the first call or after the encoder used up its input. After
        // an overflow the pending chars are encoded first.
        if (!endOfInput && (coderResult == null || coderResult.isUnderflow())) {
            // compact moves unconsumed chars, such as half of a surrogate pair, to the front
            // before new data is appended.
            charBuffer.compact();
            final int position = charBuffer.position();
            // Reading straight into the backing array bypasses the buffer's position, so it is
            // advanced by hand below.
            final int c = reader.read(charBuffer.array(), position, charBuffer.remaining());
            if (c == -1) {
                // Once the reader returns -1, every later encode call passes endOfInput as true.
                endOfInput = true;
            } else {
                charBuffer.position(position + c);
            }
            charBuffer.flip();
        }
        // compact keeps any unread bytes and switches to write mode. flip switches back for reads.
        byteBuffer.compact();
        coderResult = encoder.encode(charBuffer, byteBuffer, endOfInput);
        byteBuffer.flip();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(final byte[] array, int off, int len) throws IOException {
        if (array == null) {
            throw new NullPointerException("Byte array must not be null");
        }
        // Validation runs before the len == 0 shortcut, so bad arguments are rejected even for
        // empty reads.
        if (len < 0 || off < 0 || off + len > array.length) {
            throw new IndexOutOfBoundsException("Array Size=" + array.length +
                    ", offset=" + off + ", length=" + len);
        }
        int read = 0;
        if (len == 0) {
            // Zero-length reads return 0 even at end of stream, as InputStream requires.
            return 0; // Always return 0 if len == 0
        }

        while (len > 0) {
            if (byteBuffer.hasRemaining()) {
                final int c = Math.min(byteBuffer.remaining(), len);
                byteBuffer.get(array, off, c);
                off += c;
                len -= c;
                read += c;
            } else {
                fillBuffer();
                // Stops only when input is exhausted and the encoder produced nothing more.
                if (endOfInput && !byteBuffer.hasRemaining()) {
                    break;
                }
            }
        }
        // -1 is returned only when nothing was copied. E.g. with 5 bytes left and len 10 this
        // returns 5, and the next call returns -1.
        return read == 0 && endOfInput ? -1 : read;
    }

    /**
     * Reads bytes into the given byte array.
     *
     * @param array the byte array to read into.
     * @throws IOException if an I/O error occurs.
     * @return the number of bytes read or -1 if the end of stream has been reached.
     */
    public int read(final byte[] array) throws IOException {
    	// A null array fails on array.length before the check in the three-argument read.
    	return read(array, 0, array.length);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        for (;;) {
            if (byteBuffer.hasRemaining()) {
                // Masked to 0..255 so a 0xFF byte is not returned as -1, the end-of-stream value.
                return byteBuffer.get() & 0xFF;
            }
            fillBuffer();
            if (endOfInput && !byteBuffer.hasRemaining()) {
                return -1;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        // Closing this stream closes the wrapped reader.
        reader.close();
    }

}
