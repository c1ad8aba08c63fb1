package com.lansavio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;

/**
 * Monitor thread that periodically checks its registered listeners. To use,
 * create an instance of this class and register your listeners with that
 * instance.
 */

public final class ThreadMonitor implements Runnable {

	/**
	 * The amount of time in milliseconds to sleep between checks.
	 */
	private final long interval;

	/**
	 * Collection of {@link FileEvent} objects to process along with the
	 * {@link ThreadMonitor}.
	 */
	private final List<FileEvent> listeners = new CopyOnWriteArrayList<FileEvent>();

	/**
	 * controlled by start/stop, also checked by run
	 */
	private volatile boolean running = false;

	/**
	 * The thread which runs this {@link ThreadMonitor} instance.
	 */
	private Thread thread = null;

	/**
	 * A factory to create the monitor thread.
	 */
	private ThreadFactory threadFactory;

	/**
	 * Construct a monitor with a default interval of 10 seconds (10000 ms).
	 * If you require more responsive monitoring use the constructor
	 * {@link #ThreadMonitor(long)} and specify a smaller interval in milliseconds.
	 */
	public ThreadMonitor() {
		this(10000);
	}

	/**
	 * Constructs a monitor with the specified interval.
	 * 
	 * @param interval
	 *            The amount of time in milliseconds to wait between checks.
	 */
	public ThreadMonitor(final long interval) {
		this.interval = interval;
	}

	/**
	 * Constructs a monitor with the specified interval and collection of
	 * listeners.
	 * 
	 * @param interval
	 *            The amount of time in milliseconds to wait between checks.
	 * @param listeners
	 *            Collection of listeners to add.
	 */
	public ThreadMonitor(final long interval, final FileEvent... listeners) {
		this(interval);
		// A null varargs array is tolerated. Null elements inside it are skipped by addListener.
		if (listeners != null) {
			for (final FileEvent listener : listeners) {
				addListener(listener);
			}
		}
	}

	/**
	 * Returns the interval, in milliseconds, between checks.
	 * 
	 * @return The interval in milliseconds.
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * Sets the thread factory.
	 * 
	 * @param threadFactory
	 *            the thread factory.
	 */
	public synchronized void setThreadFactory(final ThreadFactory threadFactory) {
		this.threadFactory = threadFactory;
	}

	/**
	 * Add a listener.
	 * 
	 * @param listener
	 *            The listener
	 */
	public void addListener(final FileEvent listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Remove a listener.
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void removeListener(final FileEvent listener) {
		if (listener != null) {
			// remove drops one occurrence per call and addListener allows duplicates, so this
			// loops until every copy is gone.
			while (listeners.remove(listener))
				continue;
		}
	}

	/**
	 * Returns the iterable collection of listeners.
	 * 
	 * @return the listeners.
	 */
	public Iterable<FileEvent> getListeners() {
		return listeners;
	}

	/**
	 * Start monitoring.
	 * 
	 * @throws IllegalStateException
	 *             if the monitor is already running
	 */
	public synchronized void start() {
		if (running) {
			throw new IllegalStateException("Monitor is already running");
		}
		// Listeners are initialized before the thread exists, so the first checkAndNotify always
		// sees initialized listeners.
		for (final FileEvent listener : listeners) {
			listener.initialize();
		}
		// Set before the thread starts, so run() does not see false and exit at once.
		running = true;
		if (threadFactory != null) {
			this.thread = threadFactory.newThread(this);
		} else {
			this.thread = new Thread(this);
		}

		thread.start();
	}

	/**
	 * Stops the monitor and waits for the interval time set in the constructor.
	 *
	 * @throws IllegalStateException
	 *             if the monitor is not running
	 */
	public synchronized void stop() {
		stopWithTimeout(interval);
	}

	/**
	 * Stops the monitor and waits for the specified amount of time.
	 *
	 * @param stopInterval
	 *            Length to time to wait
	 * @throws IllegalStateException
	 *             if the monitor is not running
	 */
	public synchronized void stopWithTimeout(final long stopInterval) {
		if (!running) {
			throw new IllegalStateException("Monitor is not running");
		}
		// Cleared first so the loop exits at its next check. join then waits at most stopInterval
		// ms, and 0 waits without limit.
		running = false;
		try {
			thread.join(stopInterval);
		} catch (final InterruptedException e) {
			// Restores the interrupt flag that the caught exception cleared.
			Thread.currentThread().interrupt();
		}
		// Listeners are destroyed once the wait ends, even if the monitor thread is still inside a
		// check.
		for (final FileEvent listener : listeners) {
			listener.destroy();
		}
	}

	/**
	 * Runs this {@link ThreadMonitor}.
	 */
	@Override
	public void run() {
		while (running) {
			// CopyOnWriteArrayList iterates a snapshot, so adding or removing listeners during a
			// pass does not throw.
			for (final FileEvent listener : listeners) {
				listener.checkAndNotify();
			}
			// Re-checked so a stop requested during a pass does not cost a full sleep before the
			// thread ends.
			if (!running) {
				break;
			}
			try {
				// An interrupt only ends the sleep early. The loop then re-checks running and the
				// flag is not restored.
				Thread.sleep(interval);
			} catch (final InterruptedException ignored) {
			}
		}
	}
}
