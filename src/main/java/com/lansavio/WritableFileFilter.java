package com.lansavio;

import java.io.File;
import java.io.Serializable;

/**
 * File writable filter.
 *
 * <p>This filter can be used to list writable files.</p>
 */
public class WritableFileFilter extends AbstractFileFilter implements Serializable {

    /**
     * Singleton instance of writable filter.
     */
    public static final FileAcceptor WRITABLE = new WritableFileFilter();

    /**
     * Singleton instance of not writable filter.
     */
    public static final FileAcceptor NOT_WRITABLE = new NotFileFilter(WRITABLE);

    /**
     * Restrictive constructor.
     */
    protected WritableFileFilter() {
    }

    /**
     * Checks to see if the file can be written to.
     *
     * @param file  the File to check
     * @return true if the file can be written to.
     */
    @Override
    public boolean accept(final File file) {
        return file.canWrite();
    }
}
