package com.lansavio;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Compare the size of two files to determine their ascending order.
 *
 * <p>
 * This {@link Comparator} implementation compares the size of two files to determine their ascending order.
 * Directory is treated as a file of zero size unless {@code sumDirectoryContents} is {@code true}.
 * </p>
 * All comparisons are based on an ascending order.
 * For a descending (or <i>reverse</i>) order, you can reverse the return
 * value by using {@code Collections.reverseOrder()}.
 */
public class SizeComparator extends BaseFileComparator implements Serializable {
    /**
     * Singleton instance comparing files by size, ignoring directory contents.
     */
    public static final Comparator<File> SIZE_COMPARATOR = new SizeComparator();

    /**
     * Reverse order singleton instance.
     * Using {@code SIZE_REVERSE.compare(file1, file2)} gives exactly the same result
     * as {@code SIZE_COMPARATOR.compare(file2, file1)}.
     */
    public static final Comparator<File> SIZE_REVERSE = new ReverseComparator(SIZE_COMPARATOR);

    /**
     * Singleton instance for sum of directory contents comparison.
     */
    public static final Comparator<File> SIZE_SUMDIR_COMPARATOR = new SizeComparator(true);

    /**
     * Reverse order singleton instance for sum of directory contents comparison.
     */
    public static final Comparator<File> SIZE_SUMDIR_REVERSE = new ReverseComparator(
            SizeComparator.SIZE_SUMDIR_COMPARATOR);

    /**
     * Whether the sum of the length of all files in a directory should be used.
     */
    private final boolean sumDirectoryContents;

    /**
     * Constructs an instance for files that ignores directory contents.
     */
    public SizeComparator() {
        this.sumDirectoryContents = false;
    }

    /**
     * Constructs an instance for files that optionally uses the contents of a directory.
     *
     * @param sumDirectoryContents {@code true} to sum the contents of a directory or
     * {@code false} to treat directories as files of zero size.
     */
    public SizeComparator(final boolean sumDirectoryContents) {
        this.sumDirectoryContents = sumDirectoryContents;
    }

    /**
     * Compares the length of two files.
     *
     * @param file1  The first file to compare
     * @param file2  The second file to compare
     * @return a negative value if the first file's size is less than the
     * second, zero if the same and a positive value if greater
     */
    @Override
    public int compare(final File file1, final File file2) {
        final long size1;
        if (file1.isDirectory()) {
            size1 = sumDirectoryContents && file1.exists() ? DirectoryUtils.sizeOf(file1) : 0;
        } else {
            size1 = file1.length();
        }
        final long size2;
        if (file2.isDirectory()) {
            size2 = sumDirectoryContents && file2.exists() ? DirectoryUtils.sizeOf(file2) : 0;
        } else {
            size2 = file2.length();
        }
        final long result = size1 - size2;
        if (result < 0) {
            return -1;
        }
        if (result > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * String representation of this file comparator.
     *
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        return super.toString() + "[sumDirectoryContents=" + sumDirectoryContents + "]";
    }

}
