/*
 * Runs on the poller thread. A failed connect logs, clears the bootstrap's polling flag so a later
 * start may try again, and ends. A successful one starts a daemon ReloadWorker, then loops
 * forever: it sleeps INTERVAL ms, fetches the change list and puts each UTF-8 class name on
 * ReloaderState.queue for the worker to take.
 */
package com.lansavio;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Connects to the reload server, starts the reload worker and then asks the server for changed
 * classes at a short interval, putting each name on the queue.
 */
class ChangePoller implements Runnable {

    private static final String TAG = ChangePoller.class.getSimpleName();
    private static final long INTERVAL = 1000;

    final String host;
    final int port;

    ChangePoller(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void run() {
        if (!ServerConnector.connect(host, port)) {
            AppLog.infoDetail(TAG, "no reload server reachable at " + host + ":" + port + ", the app runs on without reloading");
            LansaVioBootstrap.pollingStopped();
            return;
        }
        AppLog.infoDetail(TAG, "registered with the reload server, session " + ReloaderState.getSessionId());
        Thread worker = new Thread(new ReloadWorker(), "LansaVio-reload");
        worker.setDaemon(true);
        worker.start();

        // Tracks only changes of state, so a lost or returning server is logged once, not every
        // second.
        boolean reachable = true;
        while (true) {
            try {
                Thread.sleep(INTERVAL);
                byte[] changes = ClassChangeClient.fetchChanges();
                if (changes == null) {
                    if (reachable) AppLog.infoDetail(TAG, "the reload server does not answer, asking again");
                    reachable = false;
                    continue;
                }
                if (!reachable) AppLog.infoDetail(TAG, "the reload server answers again");
                reachable = true;
                ByteBuffer buffer = ByteBuffer.wrap(changes);
                byte[] name;
                // readBlock yields null at the end or on a short block, ending the parse; bytes
                // 0,0,0,3,'a','.','B' queue "a.B".
                while ((name = StreamUtils.readBlock(buffer)) != null) {
                    ReloaderState.queue.add(new String(name, StandardCharsets.UTF_8));
                }
            } catch (Throwable e) {
                AppLog.error(TAG, "can't poll for changes", e);
            }
        }
    }
}
