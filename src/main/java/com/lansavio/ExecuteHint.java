package com.lansavio;

/**
 * Marks the method that an instrumented class calls to run a replaced method.
 */
public @interface ExecuteHint {
}
