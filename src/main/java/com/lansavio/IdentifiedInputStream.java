/*
 * Object input stream whose I/O failures are rethrown as TokenException tagged with a random UUID
 * that is unique to this stream. Callers can then tell this stream's failures from others and
 * unwrap the original IOException.
 */
package com.lansavio;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * Generates identified exception upon IOException
 */
public class IdentifiedInputStream extends BaseObjectInputStream {

    /**
     * A fresh random value per instance, so two streams never share a token.
     */
    private final Serializable token = UUID.randomUUID();

    public IdentifiedInputStream(InputStream in) {
        super(in);
    }

    public boolean isOwnException(Throwable it) {
        return TokenException.carriesToken(it, token);
    }

    public void rethrowIfOwn(Throwable e) throws IOException {
        TokenException.rethrowCause(e, token);
    }

    @Override
    protected void onIOException(IOException e) throws TokenException {
        throw new TokenException(e, token);
    }

}
