package com.lansavio;

import java.io.OutputStream;

/**
 * OutputStream that does nothing.
 */
public class NullOutputStream extends OutputStream {

	/**
	 * Holds no state, so one shared instance can serve every caller.
	 */
	public static final NullOutputStream INSTANCE = new NullOutputStream();

	public NullOutputStream() {
	}

	@Override
	public void write(final byte[] b, final int off, final int len) {
		// to /dev/null
	}

	@Override
	public void write(final int b) {
		// to /dev/null
	}

	/**
	 * None of the write variants checks its arguments, so even a null array is accepted and
	 * dropped.
	 */
	@Override
	public void write(final byte[] b) {
		// to /dev/null
	}
}
