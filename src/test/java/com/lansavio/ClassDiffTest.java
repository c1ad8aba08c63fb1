/*
 * Checks ClassDiff, which compares the ClassInfo given to its constructor with the one passed to
 * setCurrent, together with the flag and descriptor helpers on MethodInfo and TypeDelta. The first
 * test changes access, static-ness and membership between two versions and checks which methods
 * count as changed, deleted or unused. It then sets the original list again and expects empty
 * lists, so each setCurrent recomputes the comparison instead of adding to the last one. The
 * second test covers catcher copies, and the third covers descriptor parsing, modifier bits and
 * the change flags of TypeDelta.
 */
package com.lansavio;

import static java.lang.reflect.Modifier.PRIVATE;
import static java.lang.reflect.Modifier.PUBLIC;
import static java.lang.reflect.Modifier.STATIC;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/** The comparison of two versions of a class. */
public class ClassDiffTest {

    /**
     * Every test method is a no-argument void method, so only access and name vary and each
     * method's key is its name plus "()V", as findByKey("start()V") shows.
     */
    static MethodInfo method(int access, String name) {
        return new MethodInfo(access, name, "()V", null, null);
    }

    @Test
    public void findsTheChangedAddedAndDeletedMethodsAndHowTheyChanged() {
        MethodInfo run = method(PUBLIC, "run");
        MethodInfo stop = method(PUBLIC, "stop");
        MethodInfo count = method(PUBLIC | STATIC, "count");
        MethodInfo make = method(PUBLIC, "make");
        MethodInfo same = method(PUBLIC, "same");
        ClassDiff diff = new ClassDiff(new ClassInfo(asList(run, stop, count, make, same)));

        // Against the original, run goes from PUBLIC to PRIVATE, count loses STATIC, make gains
        // STATIC, stop is gone, start is new and same is unchanged.
        MethodInfo run2 = method(PRIVATE, "run");
        MethodInfo count2 = method(PUBLIC, "count");
        MethodInfo make2 = method(PUBLIC | STATIC, "make");
        MethodInfo start = method(PUBLIC, "start");
        MethodInfo same2 = method(PUBLIC, "same");
        diff.setCurrent(new ClassInfo(asList(run2, count2, make2, start, same2)));

        // The changed list follows current-version order, includes the added start and leaves out
        // the unmodified same2.
        assertEquals(asList(run2, count2, make2, start), diff.getChangedMethods());
        assertEquals(asList(stop), diff.getDeletedMethods());
        assertEquals(Collections.emptyList(), diff.getUnusedMethods());
        assertTrue(ClassDiff.isAdded(start));
        assertFalse(ClassDiff.isAdded(run2));
        assertTrue(ClassDiff.accessChanged(run2));
        // count2 only lost its STATIC bit and accessChanged stays false, so a static change is
        // reported only through becameStatic and becameNonStatic.
        assertFalse(ClassDiff.accessChanged(count2));
        assertTrue(ClassDiff.becameNonStatic(count2));
        assertFalse(ClassDiff.becameStatic(count2));
        assertTrue(ClassDiff.becameStatic(make2));
        assertFalse(ClassDiff.isModified(same2));
        // Matching links each current method to its original through the overridden field.
        assertSame(run, run2.overridden);
        // isDeleted takes an index into the original list: 1 is stop, which vanished, and 0 is
        // run, which is still present.
        assertTrue(diff.isDeleted(1));
        assertFalse(diff.isDeleted(0));
        assertSame(start, diff.findByKey("start()V"));

        // After the same list is set again, nothing is changed or deleted, so no state from the
        // earlier comparison is kept.
        diff.setCurrent(new ClassInfo(asList(run, stop, count, make, same)));
        assertEquals(Collections.emptyList(), diff.getChangedMethods());
        assertEquals(Collections.emptyList(), diff.getDeletedMethods());
    }

    @Test
    public void aCatcherIsRemovableOnlyWhenAChangedNonCatcherTakesItsPlace() {
        MethodInfo plain = method(PUBLIC, "a");
        MethodInfo replaced = method(PUBLIC, "b").copyAsCatcher();
        MethodInfo kept = method(PUBLIC, "c").copyAsCatcher();
        MethodInfo gone = method(PUBLIC, "d").copyAsCatcher();
        ClassDiff diff = new ClassDiff(new ClassInfo(asList(plain, replaced, kept, gone)));
        MethodInfo b = method(PUBLIC, "b");
        // In the current version, a is unchanged, b is now a plain method, c is still a catcher
        // and d is absent.
        diff.setCurrent(new ClassInfo(asList(method(PUBLIC, "a"), b, method(PUBLIC, "c").copyAsCatcher())));

        // Index 0 is a plain method and index 1 is the catcher b that the plain b replaces. Index
        // 2 is still a catcher in the current version, so it is not removable.
        assertTrue(diff.isRemovable(0));
        assertTrue(diff.isRemovable(1));
        assertFalse(diff.isRemovable(2));
        // b counts as added even though a b existed, because that earlier b was a catcher.
        assertTrue(ClassDiff.isAdded(b));
        // The catcher d vanished, yet the deleted list is empty, so a missing catcher is not
        // reported as deleted.
        assertEquals(Collections.emptyList(), diff.getDeletedMethods());
    }

    @Test
    public void theMemberAndTypeChangeRules() {
        // The descriptor takes an int and a String and returns a long, so the parameter part ends
        // at the closing parenthesis and returnsValue is true.
        MethodInfo method = new MethodInfo(PROTECTED_NATIVE, "get", "(ILjava/lang/String;)J", null, null);
        assertEquals("(ILjava/lang/String;)", method.getParameterDescriptor());
        assertTrue(method.returnsValue());
        // The catcher copy keeps only PUBLIC and drops the PROTECTED and NATIVE bits.
        assertEquals(PUBLIC, method.copyAsCatcher().getModifierBits());
        assertEquals("[catcher clash]", method.copyAsCatcherAndClash().describeFlags());
        // A new MethodInfo has no index until one is assigned, and asking for it earlier throws
        // IllegalStateException.
        try {
            method.getIndex();
            throw new AssertionError("an unassigned index must throw");
        } catch (IllegalStateException expected) {
        }

        TypeDelta delta = new TypeDelta();
        assertFalse(delta.hasAnyChange());
        // A supertype change counts as a type change but not as a method or field change.
        delta.setSupertype("a/A", "a/B");
        assertTrue(delta.hasTypeChange());
        assertTrue(delta.isSupertypeChanged());
        assertFalse(delta.isMethodChanged());
        assertFalse(delta.isFieldChanged());
    }

    static final int PROTECTED_NATIVE = java.lang.reflect.Modifier.PROTECTED | java.lang.reflect.Modifier.NATIVE;
}
