package com.lansavio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream which will retain data in memory until a specified threshold is
 * reached, and only then commit it to disk. If the stream is closed before the
 * threshold is reached, the data will not be written to disk at all.
 */
public class DeferredFileStream extends ThresholdStream {

	/**
	 * The memory content stream; set to {@code null} once output has switched
	 * to the file.
	 */
	private MemoryStream buffer;

	/**
	 * Indicates whether the stream has been closed.
	 */
	private boolean closed = false;

	/**
	 * The file to which output will be directed if the threshold is exceeded.
	 */
	private File file;

	/**
	 * directory, prefix and suffix are used only to create a temporary file, and only when prefix
	 * is non-null.
	 */
	private final File directory;

	private OutputStream output;

	private final String prefix;

	private final String suffix;

	/**
	 * Constructs an instance of this class which will trigger an event at the
	 * specified threshold, and save data to a file beyond that point.
	 *
	 * @param threshold       The number of bytes at which to trigger an event.
	 * @param outputFile      The file to which data is saved beyond the threshold.
	 */
	public DeferredFileStream(final int threshold, final File outputFile) {

		// A null prefix makes openFile write straight to outputFile.
		this(threshold, outputFile, null, null, null);
	}

	/**
	 * Constructs an instance of this class which will trigger an event at the
	 * specified threshold, and save data to a temporary file beyond that point.
	 *
	 * @param threshold       The number of bytes at which to trigger an event.
	 * @param prefix          The prefix to use when creating the temporary file.
	 * @param suffix          The suffix to use when creating the temporary file.
	 * @param directory       The directory to use when creating the temporary
	 *                        file.
	 *
	 * @throws IllegalArgumentException if the initial prefix is null.
	 */
	public DeferredFileStream(final int threshold, final String prefix, final String suffix, final File directory) {
		this(threshold, null, prefix, suffix, directory);
		// Checked after delegation because this(...) must be the first statement of a constructor.
		if (prefix == null) {
			throw new IllegalArgumentException("Temporary file prefix is missing");
		}
	}

	/**
	 * Constructs an instance of this class which will trigger an event at the
	 * specified threshold, and optionally save data.
	 *
	 * @param threshold    The number of bytes at which to trigger an event.
	 * @param outputFile   The file to which data is saved beyond the threshold.
	 * @param prefix       The prefix to use when creating the temporary file.
	 * @param suffix       The suffix to use when creating the temporary file.
	 * @param directory    The directory to use when creating the temporary file.
	 */
	private DeferredFileStream(final int threshold, final File outputFile, final String prefix, final String suffix,
			final File directory) {
		super(threshold);
		this.file = outputFile;
		// Output starts in memory. openFile later replaces it with a file stream.
		this.buffer = new MemoryStream();
		this.output = buffer;
		this.prefix = prefix;
		this.suffix = suffix;
		this.directory = directory;
	}

	/**
	 * Returns the current output stream: the memory stream until the threshold
	 * is reached, the file stream afterwards.
	 */
	@Override
	protected OutputStream getStream() {
		return output;
	}

	/**
	 * Returns the data for this output stream as an array of bytes, assuming
	 * that the data has been retained in memory. If the data was written to
	 * disk, this method returns {@code null}.
	 *
	 * @return The data for this output stream, or {@code null} if no such data is available.
	 */
	public byte[] getBytes() {
		// buffer is nulled when output switches to the file, so this returns null from then on.
		return buffer != null ? buffer.toByteArray() : null;
	}

	/**
	 * Returns the file to which the data is written once the threshold is
	 * exceeded. For a temporary file this is {@code null} until it is created.
	 *
	 * @return The file, if any, to which the data is written.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Returns whether the stream is still in memory or not.
	 *
	 * @return True if the data is still held in memory, or false once it is being saved to a file.
	 */
	public boolean isInMemory() {
		return !isThresholdExceeded();
	}

	/**
	 * Closes the underlying output stream and marks this stream as closed.
	 *
	 * @throws IOException if an error occurs.
	 */
	@Override
	public void close() throws IOException {
		// closed is set only after super.close returns, so a failed close leaves writeTo refusing
		// to run.
		super.close();
		this.closed = true;
	}

	/**
	 * Writes the data from this output stream to the specified output stream, after
	 * it has been closed.
	 *
	 * @param out output stream to write to.
	 * @throws IOException
	 *             if this output stream has not been closed, or if an error
	 *             occurs writing to the output stream.
	 */
	public void writeTo(final OutputStream out) throws IOException {
		// Requires close first so all written bytes have reached the buffer or the file before
		// they are copied.
		if (!closed) {
			throw new IOException("Stream not closed");
		}
		// When still in memory, openFile never ran and buffer is non-null.
		if (isInMemory()) {
			this.buffer.writeTo(out);
		} else {
			// Only the file input stream is closed here. The caller's out stays open.
			final FileInputStream fis = new FileInputStream(file);
			try {
				IoUtils.copy(fis, out);
			} finally {
				IoUtils.closeQuietly(fis);
			}
		}
	}

	/**
	 * Switches the underlying output stream from a memory based stream to one
	 * that is backed by disk. This is the point at which we realise that too
	 * much data is being written to keep in memory.
	 *
	 * @throws IOException if an error occurs.
	 */
	@Override
	protected void openFile() throws IOException {
		// With a prefix, the temporary file is created at switch time, so getFile returns null
		// before the threshold is passed.
		if (prefix != null) {
			// A null directory means the system temporary directory, and a null suffix means
			// ".tmp".
			file = File.createTempFile(prefix, suffix, directory);
		}
		// An existing outputFile is truncated.
		final FileOutputStream fos = new FileOutputStream(file);
		// Bytes already buffered are copied first, so the file holds everything in write order.
		try {
			buffer.writeTo(fos);
		} catch (IOException e) {
			IoUtils.closeQuietly(fos);
			throw e;
		}
		// Output is swapped only after the copy succeeds. Dropping buffer frees the memory and
		// makes getBytes return null.
		output = fos;
		buffer = null;
	}

}
