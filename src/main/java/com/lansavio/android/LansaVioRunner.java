/*
 * Instrumentation that can wait for a debugger, then initializes LansaVioBootstrap and passes it
 * the debug flag.
 */
package com.lansavio.android;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Debug;

import com.lansavio.LansaVioBootstrap;

public class LansaVioRunner extends Instrumentation {
    @Override
    public void onCreate(Bundle arguments) {
        boolean debug = arguments.getBoolean("debug", false);
        // Blocks here until a debugger attaches, before any bootstrap code runs; the "debug"
        // argument defaults to false.
        if (debug) Debug.waitForDebugger();
        LansaVioBootstrap.initialize(this, debug);
    }
}
