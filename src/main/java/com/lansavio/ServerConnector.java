package com.lansavio;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the server calls on one background thread of its own, so that a caller on the main thread
 * does no network work, and waits for the answer.
 */
class ServerConnector {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "LansaVio-connector");
            thread.setDaemon(true);
            return thread;
        }
    });

    static boolean connect(String host, int port) {
        return await(new ConnectTask(host, port));
    }

    static byte[] fetchClassBytes(String className) {
        return await(new ClassFetchTask(className));
    }

    private static <T> T await(Callable<T> task) {
        try {
            return executor.submit(task).get();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }
}
