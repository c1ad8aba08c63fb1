/*
 * Orders files by the name part that StringUtils.extractNamePart takes from each file's getName,
 * using the case rule held by the instance. Shared instances cover sensitive, insensitive and
 * alternate comparison, each also wrapped by ReverseComparator for descending order.
 */
package com.lansavio;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class FileNameComparator extends BaseFileComparator implements Serializable {

    public static final Comparator<File> CASE_SENSITIVE = new FileNameComparator();
    public static final Comparator<File> CASE_SENSITIVE_REVERSED = new ReverseComparator(CASE_SENSITIVE);
    public static final Comparator<File> CASE_INSENSITIVE = new FileNameComparator(CaseSensitivity.INSENSITIVE);
    public static final Comparator<File> CASE_INSENSITIVE_REVERSED = new ReverseComparator(CASE_INSENSITIVE);
    public static final Comparator<File> ALTERNATE_ORDER = new FileNameComparator(CaseSensitivity.ALTERNATE);
    
    public static final Comparator<File> ALTERNATE_ORDER_REVERSED = new ReverseComparator(ALTERNATE_ORDER);

    private final CaseSensitivity sensitivity;

    public FileNameComparator() {
        this.sensitivity = CaseSensitivity.SENSITIVE;
    }

    public FileNameComparator(CaseSensitivity caseSensitivity) {
        // A null argument falls back to SENSITIVE, the same rule the no-argument constructor uses.
        this.sensitivity = caseSensitivity == null ? CaseSensitivity.SENSITIVE : caseSensitivity;
    }

    @Override
    public int compare(File file1, File file2) {
        String name1 = StringUtils.extractNamePart(file1.getName());
        String name2 = StringUtils.extractNamePart(file2.getName());
        // Only the extracted name parts are compared; the parent directories play no part in the
        // order.
        return sensitivity.compareStrings(name1, name2);
    }

    @Override
    public String toString() {
        return super.toString() + "[caseSensitivity=" + sensitivity + "]";
    }

}
