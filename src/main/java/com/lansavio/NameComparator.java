package com.lansavio;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Compare the names of two files to determine their ascending order.
 *
 * <p>
 * This {@link Comparator} implementation compares the names of two files to determine their ascending order.
 * </p>
 * All comparisons are based on an ascending order.
 * For a descending (or <i>reverse</i>) order, you can reverse the return
 * value by using {@code Collections.reverseOrder()}.
 */
public class NameComparator extends BaseFileComparator implements Serializable {

    /**
     * Case-sensitive name file comparator instance (see {@link CaseSensitivity#SENSITIVE})
     */
    public static final Comparator<File> NAME_COMPARATOR = new NameComparator();

    /**
     * Reverse case-sensitive name file comparator instance (see {@link CaseSensitivity#SENSITIVE})
     */
    public static final Comparator<File> NAME_REVERSE = new ReverseComparator(NAME_COMPARATOR);

    /**
     * Case-insensitive name file comparator instance (see {@link CaseSensitivity#INSENSITIVE})
     */
    public static final Comparator<File> NAME_INSENSITIVE_COMPARATOR = new NameComparator(CaseSensitivity.INSENSITIVE);

    /**
     * Reverse case-insensitive name file comparator instance (see {@link CaseSensitivity#INSENSITIVE})
     */
    public static final Comparator<File> NAME_INSENSITIVE_REVERSE = new ReverseComparator(NAME_INSENSITIVE_COMPARATOR);

    /**
     * System sensitive name file comparator instance (see {@link CaseSensitivity#SYSTEM})
     */
    public static final Comparator<File> NAME_SYSTEM_COMPARATOR = new NameComparator(CaseSensitivity.SYSTEM);

    /**
     * Reverse system sensitive name file comparator instance (see {@link CaseSensitivity#SYSTEM})
     */
    public static final Comparator<File> NAME_SYSTEM_REVERSE = new ReverseComparator(NAME_SYSTEM_COMPARATOR);

    /** Whether the comparison is case sensitive. */
    private final CaseSensitivity caseSensitivity;

    /**
     * Construct a case sensitive file name comparator instance.
     */
    public NameComparator() {
        this.caseSensitivity = CaseSensitivity.SENSITIVE;
    }

    /**
     * Construct a file name comparator instance with the specified case-sensitivity.
     *
     * @param caseSensitivity  how to handle case sensitivity, null means case-sensitive
     */
    public NameComparator(final CaseSensitivity caseSensitivity) {
        this.caseSensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    /**
     * Compare the names of two files with optional case sensitivity.
     *
     * @param file1  The first file to compare
     * @param file2  The second file to compare
     * @return a negative value if the first file's name
     * is less than the second, zero if the names
     * are the same and a positive value if the first files
     * name is greater than the second file.
     */
    @Override
    public int compare(final File file1, final File file2) {
        return caseSensitivity.compare(file1.getName(), file2.getName());
    }

    /**
     * String representation of this file comparator.
     *
     * @return String representation of this file comparator
     */
    @Override
    public String toString() {
        return super.toString() + "[caseSensitivity=" + caseSensitivity + "]";
    }
}
