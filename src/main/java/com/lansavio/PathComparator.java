package com.lansavio;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Compare the full path of two files to determine their ascending order.
 *
 * <p>
 * This {@link Comparator} implementation compares the full path of two files
 * to determine their ascending order.
 * </p>
 * All comparisons are based on an ascending order.
 * For a descending (or <i>reverse</i>) order, you can reverse the return
 * value by using {@code Collections.reverseOrder()}.
 *
 * @see NameComparator
 */
public class PathComparator extends BaseFileComparator implements Serializable {

    /**
     * Singleton instance comparing files by path.
     */
    public static final Comparator<File> PATH_COMPARATOR = new PathComparator();

    /**
     * Reverse path file comparator instance.
     */
    public static final Comparator<File> PATH_REVERSE = new ReverseComparator(PATH_COMPARATOR);

    /**
     * Compares two files by their path.
     */
    @Override
    public int compare(final File file1, final File file2) {
        return file1.compareTo(file2);
    }
}
