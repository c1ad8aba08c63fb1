/*
 * Records which parts of a type declaration differ between an old and a new version. Each setter
 * stores both values and sets one bit in changedFlags. The query methods test single bits or masks
 * over that bit field. toString reports only the declaration-level changes whose bits are set, in
 * a fixed order.
 */
package com.lansavio;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

/**
 *  Records the changes between two versions of a type declaration and its members.
 */
@SuppressWarnings({"SameParameterValue", "UnusedDeclaration"})
public class TypeDelta implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
     * Bit mask of the kinds of change that were recorded.
     */
    private long changedFlags;

    // Bits 0 to 5 describe the declaration itself, bits 6 to 8 fields and bits 9 to 11 methods, so
    // TYPE_CHANGE_MASK is 0x3F, FIELD_CHANGE_MASK is 0x1C0, METHOD_CHANGE_MASK is 0xE00 and
    // ALL_CHANGES_MASK is 0xFFF.
    private static final long
            VERSION_FLAG = 1,
            ACCESS_FLAG = 1 << 1,
            SUPERTYPE_FLAG = 1 << 2,
            INTERFACES_FLAG = 1 << 3,
            NAME_FLAG = 1 << 4,
            SIGNATURE_FLAG = 1 << 5,
            TYPE_CHANGE_MASK = (
                    VERSION_FLAG
                            | ACCESS_FLAG
                            | SUPERTYPE_FLAG
                            | INTERFACES_FLAG
                            | NAME_FLAG | SIGNATURE_FLAG),
            FIELD_ADDED_FLAG = 1 << 6,
            FIELD_REMOVED_FLAG = 1 << 7,
            FIELD_MODIFIED_FLAG = 1 << 8,
            FIELD_CHANGE_MASK = (
                            FIELD_ADDED_FLAG
                            | FIELD_REMOVED_FLAG
                            | FIELD_MODIFIED_FLAG),
            METHOD_ADDED_FLAG = 1 << 9,
            METHOD_REMOVED_FLAG = 1 << 10,
            METHOD_MODIFIED_FLAG = 1 << 11,
            METHOD_CHANGE_MASK = (
                            METHOD_ADDED_FLAG
                            | METHOD_REMOVED_FLAG
                            | METHOD_MODIFIED_FLAG),
            ALL_CHANGES_MASK = (
                    METHOD_CHANGE_MASK
                            | FIELD_CHANGE_MASK
                            | TYPE_CHANGE_MASK);

    // Each old/new pair means something only when its matching bit is set in changedFlags;
    // otherwise it keeps the Java default of 0 or null.
    public int oldAccess;
    public int newAccess;
    public int oldVersion;
    public int newVersion;
    public String oldName;
    public String newName;
    public String oldSignature;
    public String newSignature;
    public String oldSupertype;
    public String newSupertype;

    public List<String> oldInterfaces;

    public List<String> newInterfaces;

    /**
     * Names of class members to ignore.
     */
    HashSet<String> ignoredNames;

    // Only declaration-level bits are reported, so a delta carrying only field or method bits
    // prints just the two header lines.
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("TypeDelta Summary\n");
        builder.append("TypeDeclaration changes:\n");
        if(isVersionChanged()) {
            // For example, oldVersion 51 and newVersion 52 produce the line "typeversion changed:
            // o=51 n=52".
            builder.append("typeversion changed: o="+oldVersion+" n="+newVersion+"\n");
        }
        if(isAccessChanged()) {
            builder.append("typeaccess changed: o="+oldAccess+" n="+newAccess+"\n");
        }
        if(isSupertypeChanged()) {
            builder.append("typesupertype changed: o="+oldSupertype+" n="+newSupertype+"\n");
        }
        if(isInterfacesChanged()) {
            builder.append("typeinterfaces changed: o="+oldInterfaces+" n="+newInterfaces+"\n");
        }
        if(isNameChanged()) {
            builder.append("typename changed: o="+oldName+" n="+newName+"\n");
        }
        if(isSignatureChanged()) {
            builder.append("typesignature changed: o="+oldSignature+" n="+newSignature+"\n");
        }
        return builder.toString();
    }

    // Each setter ORs in its bit and never clears one, so repeated calls keep the flag set and the
    // last values stored win.
    void setAccess(final int oldAccess, final int newAccess) {
        this.oldAccess = oldAccess;
        this.newAccess = newAccess;
        changedFlags |= ACCESS_FLAG;
    }

    void setName(final String oldName, final String newName) {
        this.oldName = oldName;
        this.newName = newName;
        changedFlags |= NAME_FLAG;
    }

    void setSignature(final String oldSignature, final String newSignature) {
        this.oldSignature = oldSignature;
        this.newSignature = newSignature;
        changedFlags |= SIGNATURE_FLAG;
    }

    void setSupertype(final String oldSupertype, final String newSupertype) {
        this.oldSupertype = oldSupertype;
        this.newSupertype = newSupertype;
        changedFlags |= SUPERTYPE_FLAG;
    }

    void setInterfaces(final List<String> oldInterfaces, final List<String> newInterfaces) {
        // The lists are stored by reference, so later changes to the caller's lists also show up
        // here and in toString.
        this.oldInterfaces = oldInterfaces;
        this.newInterfaces = newInterfaces;
        changedFlags |= INTERFACES_FLAG;
    }

    /**
     * Some change to the source type declaration (not class members) was captured.
     */
    public boolean hasTypeChange() {
        // For example, after only setName, changedFlags is 0x10, and 0x10 & 0x3F is nonzero, so
        // this returns true while isFieldChanged returns false.
        return (changedFlags & TYPE_CHANGE_MASK) != 0;
    }

    public boolean isNameChanged() {
        return (changedFlags & NAME_FLAG) != 0;
    }

    public boolean isVersionChanged() {
        return (changedFlags & VERSION_FLAG) != 0;
    }

    public boolean isAccessChanged() {
        return (changedFlags & ACCESS_FLAG) != 0;
    }

    public boolean isSupertypeChanged() {
        return (changedFlags & SUPERTYPE_FLAG) != 0;
    }

    public boolean isInterfacesChanged() {
        return (changedFlags & INTERFACES_FLAG) != 0;
    }

    public boolean isSignatureChanged() {
        return (changedFlags & SIGNATURE_FLAG) != 0;
    }

    // Any bit from 0 to 11 makes this true, including the field and method bits that hasTypeChange
    // ignores.
    public boolean hasAnyChange() { return (changedFlags & ALL_CHANGES_MASK) != 0; }

    public boolean isFieldAdded() { return (changedFlags & FIELD_ADDED_FLAG) != 0; }

    public boolean isFieldRemoved() { return (changedFlags & FIELD_REMOVED_FLAG) != 0; }

    // True for any of the added, removed or modified bits, unlike the single-bit field queries.
    public boolean isFieldChanged() {
         return (changedFlags & FIELD_CHANGE_MASK) != 0;
    }

    public boolean isFieldModified() { return (changedFlags & FIELD_MODIFIED_FLAG) != 0; }

    public boolean isMethodModified() {
         return (changedFlags & METHOD_MODIFIED_FLAG) != 0;
    }

    // Same mask approach as isFieldChanged, applied to bits 9 to 11.
    public boolean isMethodChanged() {
         return (changedFlags & METHOD_CHANGE_MASK) != 0;
    }

    public boolean isMethodAdded() {
         return (changedFlags & METHOD_ADDED_FLAG) != 0;
    }

    public boolean isMethodRemoved() {
         return (changedFlags & METHOD_REMOVED_FLAG) != 0;
    }

    /**
     * Use this method to determine if a class member 'name' was in the set of ignored names.
     * @param name       name of field or method
     * @return           true if the name is in the set of names to ignore.
     */
    public boolean isIgnoredName(final String name) {
        // A null set means no name is ignored, and the lookup is an exact, case-sensitive match
        // through String.equals.
        return ignoredNames != null && ignoredNames.contains(name);
    }
}
