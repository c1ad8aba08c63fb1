/*
 * FileListener whose callbacks all do nothing, so a subclass overrides only the events it needs.
 * onStart and onStop receive a FileEvent, while the create, change and delete callbacks for files
 * and directories receive the affected File.
 */
package com.lansavio;

import java.io.File;

/**
 * Implements <strong>all</strong> methods of <code>FileListener</code> with empty implementations.
 */
public class NoOpListener implements FileListener {

    @Override
    public void onStart(FileEvent event) {
        // empty
    }

    @Override
    public void onDirectoryCreate(final File file) {
        // empty
    }

    @Override
    public void onDirectoryChange(final File file) {
        // empty
    }

    @Override
    public void onStop(final FileEvent event) {
        // empty
    }

    @Override
    public void onDirectoryDelete(final File file) {
        // empty
    }

    @Override
    public void onFileCreate(final File file) {
        // empty
    }

    @Override
    public void onFileChange(final File file) {
        // empty
    }

    @Override
    public void onFileDelete(final File file) {
        // empty
    }

}
