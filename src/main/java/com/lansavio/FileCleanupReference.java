package com.lansavio;

import java.io.File;
import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

/**
 * Used internally to track files that are used
 */
final class FileCleanupReference extends PhantomReference<Object> {

	/**
	 * The full file path to delete.
	 */
	private final String path;

	/**
	 * The strategy for deleting the file.
	 */
	private final FileDeleteStrategy strategy;

	/**
	 * Constructs an instance of this class.
	 *
	 * @param path the full file path to be deleted.
	 *
	 * @param strategy the strategy to be used to delete the file.
	 *
	 * @param marker the object to monitor.
	 *
	 * @param queue the queue on which to monitor the object.
	 */
	FileCleanupReference(final String path, final FileDeleteStrategy strategy, final Object marker,
			final ReferenceQueue<? super Object> queue) {
		// The reference is enqueued on queue once marker becomes phantom reachable. get() always
		// returns null, so only path identifies the file.
		super(marker, queue);
		this.path = path;
		// A null strategy falls back to FileDeleteStrategy.DEFAULT.
		this.strategy = strategy == null ? FileDeleteStrategy.DEFAULT : strategy;
	}

	/**
	 * Gets the full path of the file to be deleted.
	 *
	 * @return The full path of the file to be deleted.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Deletes the file, using the specified strategy.
	 *
	 * @return The result of attempting to delete the file.
	 */
	public boolean delete() {
		// A new File is built from the stored path, and the strategy's result is returned as is.
		return strategy.delete(new File(path));
	}
}
