/*
 * Keeps a process-wide table that maps strings to integer indices in static state. Methods
 * touching the array are synchronized on the class. put can place a value at a chosen index,
 * leaving null gaps below it.
 */
package com.lansavio;

public class StringTable {

    private static int size = 0;
    /**
     * Always equals strings.length; both grow together.
     */
    private static int capacity = 10;
    private static String[] strings = new String[capacity];

    private StringTable() {
    }

    public static synchronized void clear() {
        size = 0;
        capacity = 10;
        strings = new String[capacity];
    }

    public static synchronized int indexOf(String key) {
        for (int i = 0; i < size; i++) {
            if (key.equals(strings[i])) return i;
        }
        return -1;
    }

    /**
     * addString checks again under the lock, so two threads adding one key get one index.
     */
    public static int indexOrAdd(String key) {
        int i = indexOf(key);
        if (i == -1) {
            i = addString(key);
        }
        return i;
    }

    private static synchronized int addString(String s) {
        int index = indexOf(s);
        if (index == -1) {
            index = size;
            size++;

            if (index >= strings.length) {
                // Adding the eleventh string grows capacity from 10 to 20.
                String[] tmp = new String[capacity += 10];
                System.arraycopy(strings, 0, tmp, 0, strings.length);
                strings = tmp;
            }

            strings[index] = s;
        }
        return index;
    }

    public static synchronized void put(String value, int index) {
        if (index >= strings.length) {
            int diff = index - strings.length;
            // Index 25 with length 10 gives diff 15 and capacity 26; index 12 gives capacity 21.
            if (diff < 10) diff = 10;

            String[] tmp = new String[capacity += diff + 1];
            System.arraycopy(strings, 0, tmp, 0, strings.length);
            strings = tmp;
        }

        strings[index] = value;
        if ((index + 1) > size) {
            size = index + 1;
        }
    }

    public static synchronized String get(int index) {
        // Indices at or beyond capacity return null instead of throwing.
        if (index >= capacity) {
            return null;
        }

        return strings[index];
    }

}
