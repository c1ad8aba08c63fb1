package com.lansavio;

/**
 * The result that an operation hands to ProgressCallback.onResult.
 */
public interface Payload {
}
