package com.lansavio;

public class ContextException extends RuntimeException {

    public ContextException(String tag, Exception ex) {
        super(tag, ex);
    }

    public ContextException(String tag) {
        super(tag);
    }
}
