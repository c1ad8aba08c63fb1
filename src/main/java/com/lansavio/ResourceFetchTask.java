/*
 * Callable that asks the change server for one resource by type and id, returning its bytes, or
 * null on a non-200 reply or a failed request.
 */
package com.lansavio;

import java.util.concurrent.Callable;

final class ResourceFetchTask implements Callable<byte[]> {

    final String type;
    final String resourceId;

    ResourceFetchTask(String type, String resourceId) {
        this.type = type;
        this.resourceId = resourceId;
    }

    public byte[] call() {
        return ClassChangeClient.fetchResource(type, resourceId);
    }
}
