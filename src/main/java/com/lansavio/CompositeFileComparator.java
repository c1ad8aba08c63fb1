package com.lansavio;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Allow multiple {@link Comparator} instances to be chained
 * to sequentially sort a list of {@link File}s.
 *
 * <p>
 * Each comparator is called sequentially until a single {@link Comparator}
 * returns a non "0" result, or the comparators are exhausted.
 * </p>
 */
public class CompositeFileComparator extends BaseFileComparator implements Serializable {

    private static final Comparator<?>[] EMPTY_COMPARATOR_ARRAY = {};

    /** The list of comparators */
    private final Comparator<File>[] comparators;

    /**
     * Construct an instance with the sequence of specified delegate
     * {@link Comparator}s.
     *
     * @param delegates array of comparators, {@code null} means none
     */
    @SuppressWarnings("unchecked")
    public CompositeFileComparator(final Comparator<File>... delegates) {
        if (delegates == null) {
            this.comparators = (Comparator<File>[]) EMPTY_COMPARATOR_ARRAY;
        } else {
            this.comparators = new Comparator[delegates.length];
            System.arraycopy(delegates, 0, comparators, 0, delegates.length);
        }
    }

    /**
     * Construct an instance with the sequence of specified delegate
     * {@link Comparator}s.
     *
     * @param delegates An {@link Iterable} of comparators, {@code null} means none
     */
    @SuppressWarnings("unchecked")
    public CompositeFileComparator(final Iterable<Comparator<File>> delegates) {
        if (delegates == null) {
            this.comparators = (Comparator<File>[]) EMPTY_COMPARATOR_ARRAY;
        } else {
            List<Comparator<File>> list = new ArrayList<Comparator<File>>();
            for (Comparator<File> comparator : delegates) {
                list.add(comparator);
            }
            this.comparators = list.toArray(new Comparator[list.size()]);
        }
    }

    /**
     * Run each comparator in sequence until a single comparator returns a
     * non "0" result.
     */
    @Override
    public int compare(final File file1, final File file2) {
        int result = 0;
        for (final Comparator<File> comparator : comparators) {
            result = comparator.compare(file1, file2);
            if (result != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns a String representation of this comparator.
     *
     * @return String representation of this comparator
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append('{');
        for (int i = 0; i < comparators.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(comparators[i]);
        }
        builder.append('}');
        return builder.toString();
    }
}
