/*
 * Unchecked exception with a message and an optional cause.
 */
package com.lansavio;

public class ContextException extends RuntimeException {

    public ContextException(String message, Exception ex) {
        super(message, ex);
    }

    public ContextException(String message) {
        super(message);
    }
}
