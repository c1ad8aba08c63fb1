package com.lansavio;

/**
 * Thread to delete files.
 */
final class FileReaperThread extends Thread {

    final FileCleaningTracker owner;

    FileReaperThread(FileCleaningTracker owner) {
        super("File Reaper");
        this.owner = owner;
        setPriority(Thread.MAX_PRIORITY);
        setDaemon(true);
    }

    @Override
    public void run() {
        // thread exits when exitWhenFinished is true and there are no more tracked objects
        while (owner.exitWhenFinished == false || owner.trackers.size() > 0) {
            try {
                // Wait for a tracked object to be enqueued
                final FileCleanupReference ref = (FileCleanupReference) owner.queue.remove();
                owner.trackers.remove(ref);
                // Delete the file associated with the tracker.
                if (!ref.delete()) {
                    owner.deleteFailures.add(ref.getPath());
                }
                ref.clear();
            } catch (InterruptedException ignored) {
                // ignore
            }
        }
    }
}
