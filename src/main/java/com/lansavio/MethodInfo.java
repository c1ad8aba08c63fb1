/*
 * Describes one method by modifiers, name, JVM descriptor, generic signature and declared
 * exceptions, plus a changeFlags bit set that records how a reload rewrote it. key is the name
 * followed by the descriptor, so it identifies the method apart from its modifiers, while equals
 * and hashCode also compare modifiers, signature and exception list. The two copy methods produce
 * catcher copies whose visibility is widened to public, and the static helpers and describeFlags
 * read the flag bits.
 */
package com.lansavio;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Describes a method.
 */
public class MethodInfo extends MemberDescriptor {

    static final MethodInfo[] EMPTY_ARRAY = new MethodInfo[0];
    private static final long serialVersionUID = 1;

    /**
     * Never null after construction: a null list is replaced by ClassDiffer.EMPTY_STRING_ARRAY.
     */
    protected final String[] exceptions;

    public static final int FLAG_CATCHER = 0x01;
    public static final int FLAG_CLASH = 0x02;
    public static final int FLAG_RENAMED = 0x04;
    public static final int FLAG_MADE_STATIC = 0x10;
    public static final int FLAG_MADE_NON_STATIC = 0x20;
    public static final int FLAG_VIS_CHANGE = 0x40;
    public static final int FLAG_IS_NEW = 0x80;
    public static final int FLAG_CLONE = 0x100;
    public static final int FLAG_REMOVED = 0x200;

    /**
     * Bit set of the FLAG_ constants; it starts at 0 and is only set by the copy methods or by
     * outside code.
     */
    public int changeFlags;

    /**
     * Not set by this class; copies made here leave it null.
     */
    public MethodInfo overridden;

    public final String key;

    /**
     * Transient, so it is lost on serialization and must be looked up again afterwards.
     */
    public transient Method reflectMethod;

    protected MethodInfo(int access, String name, String desc, String signature, String[] exceptions) {
        super(access, name, desc, signature);
        this.exceptions = normalizeExceptions(exceptions);
        // For a method "run" with descriptor "()V" the key is "run()V".
        this.key = new StringBuilder(name).append(desc).toString();
    }

    private String[] normalizeExceptions(String[] e) {
        if (e == null) {
            return ClassDiffer.EMPTY_STRING_ARRAY;
        }

        return e;
    }

    public String[] getExceptions() {
        return exceptions;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("0x").append(Integer.toHexString(modifiers));
        sb.append(" ").append(memberName).append(descriptor);
        if (exceptions.length != 0) {
            sb.append(" throws ");
            for (String exception : exceptions) {
                sb.append(exception).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Scans from the end for the last ')', e.g. "(ILjava/lang/String;)V" gives
     * "(ILjava/lang/String;)"; a descriptor with no ')' after index 0 throws
     * IllegalStateException.
     */
    public String getParameterDescriptor() {
        int pos = -1;
        for (int i = descriptor.length() - 1; i > 0; i--) {
            char c = descriptor.charAt(i);
            if (c == ')') {
                pos = i;
                break;
            }
        }

        if (pos < 0) {
            throw new IllegalStateException("Method has invalid descriptor: " + descriptor);
        }

        return descriptor.substring(0, pos + 1);
    }

    /**
     * Only a void descriptor ends in 'V'; "()I", "()[I" and "()Ljava/lang/Object;" all end in
     * another character and return true.
     */
    public boolean returnsValue() {
        char x = descriptor.charAt(descriptor.length() - 1);
        return x != 'V';
    }

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof MethodInfo)) return false;

        MethodInfo other = (MethodInfo) o;
        if (!memberName.equals(other.memberName)) return false;
        if (modifiers != other.modifiers) return false;
        if (!descriptor.equals(other.descriptor)) return false;
        // Exceptions are compared position by position below, so the same exceptions listed in a
        // different order make the methods unequal.
        if (exceptions.length != other.exceptions.length) return false;
        if (signature == null && other.signature != null) return false;
        if (signature != null && other.signature == null) return false;
        if (signature != null && !signature.equals(other.signature)) return false;

        for (int i = 0; i < exceptions.length; i++) {
            if (!exceptions[i].equals(other.exceptions[i])) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same fields equals compares, each folded in with factor 37, so equal
        // methods hash alike.
        int hash = modifiers;

        hash = hash * 37 + memberName.hashCode();
        hash = hash * 37 + descriptor.hashCode();
        if (signature != null) hash = hash * 37 + signature.hashCode();

        if (exceptions != null) {
            for (String exception : exceptions) {
                hash = hash * 37 + exception.hashCode();
            }
        }

        return hash;
    }

    /**
     * Any visibility replacement discards every other modifier bit: a protected static method
     * (0x0C) becomes plain PUBLIC (0x01) and loses static, while a public native method (0x101)
     * keeps 0x001. Private methods, whose visibility bits are non-zero and not protected, keep
     * their modifiers apart from the native bit.
     */
    public MethodInfo copyAsCatcher() {
        // drop the native bit (0x100)
        int flags = modifiers & ~Modifier.NATIVE;
        if (memberName.equals("clone") && ((modifiers & Modifier.NATIVE) != 0)) {
            flags = Modifier.PUBLIC; // native clone becomes plain public
        } else if ((modifiers & Modifier.PROTECTED) != 0) {
            flags = Modifier.PUBLIC; // protected becomes public
        } else if ((modifiers & 7) == 0) {
            flags = Modifier.PUBLIC; // package-private becomes public
        }
        // The copy carries only the catcher bit in changeFlags; overridden and reflectMethod are
        // not copied.
        MethodInfo copy = new MethodInfo(flags, memberName, descriptor, signature, exceptions);
        copy.changeFlags |= FLAG_CATCHER;
        return copy;
    }

    /**
     * Works like copyAsCatcher but also clears the strict bit and marks the copy as a clash as
     * well as a catcher.
     */
    public MethodInfo copyAsCatcherAndClash() {
        // drop the native (0x100) and strict (0x400) bits
        int flags = modifiers & ~(Modifier.NATIVE | Modifier.STRICT);
        if (memberName.equals("clone") && ((modifiers & Modifier.NATIVE) != 0)) {
            flags = Modifier.PUBLIC; // native clone becomes plain public
        } else if ((modifiers & Modifier.PROTECTED) != 0) {
            flags = Modifier.PUBLIC; // protected becomes public
        } else if ((modifiers & 7) == 0) {
            flags = Modifier.PUBLIC; // package-private becomes public
        }
        MethodInfo copy = new MethodInfo(flags, memberName, descriptor, signature, exceptions);
        copy.changeFlags |= FLAG_CATCHER;
        copy.changeFlags |= FLAG_CLASH;
        return copy;
    }

    /**
     * Null-safe form of isSameSignature: a null argument gives false instead of a
     * NullPointerException.
     */
    public boolean matchesSignature(MethodInfo other) {
        if (other == null) return false;
        if (!memberName.equals(other.memberName)) return false;
        if (!descriptor.equals(other.descriptor)) return false;
        return true;
    }

    public String getKey() {
        return key;
    }

    public static boolean isClash(MethodInfo m) {
        return (m.changeFlags & FLAG_CLASH) !=0;
    }

    public static boolean isCatcher(MethodInfo m) {
        return (m.changeFlags & FLAG_CATCHER) !=0;
    }

    public static boolean isRenamed(MethodInfo m) {
        return (m.changeFlags & FLAG_RENAMED) !=0;
    }

    public static boolean isCloneFlagged(MethodInfo m) {
        return (m.changeFlags & FLAG_CLONE) != 0;
    }

    /**
     * The renamed and removed bits are not listed. With catcher and clash set the result is
     * "[catcher clash]", and with no bits set it is "[]".
     */
    public String describeFlags() {
        StringBuilder sb = new StringBuilder();
        
        if ((changeFlags & FLAG_CATCHER) != 0) {
            sb.append("catcher ");
        }

        if ((changeFlags & FLAG_CLASH) != 0) {
            sb.append("clash ");
        }

        if ((changeFlags & FLAG_MADE_STATIC) != 0) {
            sb.append("made_static ");
        }

        if ((changeFlags & FLAG_MADE_NON_STATIC) != 0) {
            sb.append("made_non_static ");
        }

        if ((changeFlags & FLAG_VIS_CHANGE) != 0) {
            sb.append("vis_change ");
        }

        if ((changeFlags & FLAG_IS_NEW) != 0) {
            sb.append("is_new ");
        }
        
        if ((changeFlags & FLAG_CLONE) != 0) {
            sb.append("clone ");
        }

        return "[" + sb.toString().trim() + "]";
    }

    /**
     * Matches on name and descriptor only, ignoring modifiers and exceptions; a null argument
     * throws.
     */
    public boolean isSameSignature(MethodInfo other) {
        if (!memberName.equals(other.memberName)) return false;
        if (!descriptor.equals(other.descriptor)) return false;
        return true;
    }

    public boolean isMetadataInit() {
        return memberName.equals("<metadataInit>");
    }

}
