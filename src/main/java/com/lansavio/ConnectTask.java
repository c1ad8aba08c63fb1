/*
 * Callable that runs connectToServer for the given host list and port and returns whether the
 * session was registered.
 */
package com.lansavio;

import java.util.concurrent.Callable;

final class ConnectTask implements Callable<Boolean> {

    final String host;
    final int port;

    ConnectTask(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public Boolean call() {
        return ClassChangeClient.connectToServer(host, port);
    }
}
