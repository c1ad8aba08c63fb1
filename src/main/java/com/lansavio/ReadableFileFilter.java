package com.lansavio;

import java.io.File;
import java.io.Serializable;

/**
 * File readable filter.
 *
 * <p>This filter can be used to list readable files
 * or filter out write only files.</p>
 */
public class ReadableFileFilter extends AbstractFileFilter implements Serializable {

    /**
     * Singleton instance of readable filter.
     */
    public static final FileAcceptor READABLE = new ReadableFileFilter();

    /**
     * Singleton instance of not readable filter.
     */
    public static final FileAcceptor NOT_READABLE = new NotFileFilter(READABLE);

    /**
     * Singleton instance of read only filter.
     */
    public static final FileAcceptor READ_ONLY = new AllFileFilter(READABLE, WritableFileFilter.NOT_WRITABLE);

    /**
     * Restrictive constructor.
     */
    protected ReadableFileFilter() {
    }

    /**
     * Checks to see if the file can be read.
     *
     * @param file  the File to check.
     * @return true if the file can be read.
     */
    @Override
    public boolean accept(final File file) {
        return file.canRead();
    }
}
