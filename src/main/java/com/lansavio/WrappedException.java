/*
 * Unchecked exception that carries another exception as its cause.
 */
package com.lansavio;

public class WrappedException extends RuntimeException {

    public WrappedException(Exception ex) {
        super(ex);
    }
}
