package com.lansavio;

/**
 * Common type of the class comparison and the member descriptors it compares.
 */
public interface ClassDiffer {
    String[] EMPTY_STRING_ARRAY = new String[0];
}
