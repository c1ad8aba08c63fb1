/*
 * Callable that fetches one class's bytes from the change server, yielding null when the class is
 * absent or the request fails.
 */
package com.lansavio;

import java.util.concurrent.Callable;

final class ClassFetchTask implements Callable<byte[]> {

    final String className;

    ClassFetchTask(String cls) {
        this.className = cls;
    }

    public byte[] call() {
        return ClassChangeClient.fetchClassBytes(className);
    }

}
