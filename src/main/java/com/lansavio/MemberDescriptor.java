/*
 * Describes one class member through its modifier bits, name, descriptor and signature, all fixed
 * at construction, plus a mutable index. The index must be set with setIndex before getIndex is
 * read. The modifier queries decode the bits with java.lang.reflect.Modifier, except isPrivate,
 * which returns a flag computed once in the constructor.
 */
package com.lansavio;

import java.io.Serializable;
import java.lang.reflect.Modifier;

public abstract class MemberDescriptor implements ClassDiffer, Serializable {

	private static final long serialVersionUID = 1L;
	private final boolean privateFlag;
	protected final int modifiers;
	protected final String memberName;
	protected final String descriptor;
	protected final String signature;
	/**
	 * -1 means no index has been allocated yet; getIndex throws IllegalStateException while this
	 * value holds.
	 */
	protected int index = -1;

	protected MemberDescriptor(final int modifiers, final String memberName, final String descriptor,
			final String signature) {
		this.modifiers = modifiers;
		this.memberName = memberName;
		this.descriptor = descriptor;
		this.signature = signature;
		this.privateFlag = Modifier.isPrivate(modifiers);
	}

	public final String getMemberName() {
		return memberName;
	}

	public final String getDescriptor() {
		return descriptor;
	}

	public String getSignature() {
		return signature;
	}

	public final int getModifierBits() {
		return modifiers;
	}

	public final int getIndex() {
		if (index == -1) {
			throw new IllegalStateException("id not yet allocated");
		}
		return index;
	}

	/**
	 * No range check is made, so setIndex(-1) puts the descriptor back into the unallocated state.
	 */
	public final void setIndex(final int index) {
		this.index = index;
	}

	public final boolean isStatic() {
		return Modifier.isStatic(getModifierBits());
	}

	public final boolean isFinal() {
		return Modifier.isFinal(getModifierBits());
	}

	public final boolean isPrivate() {
		return privateFlag;
	}

	public final boolean isProtected() {
		return Modifier.isProtected(getModifierBits());
	}

	public final boolean isPublic() {
		return Modifier.isPublic(getModifierBits());
	}

	/**
	 * True when any of the three bits is set: a public static member (0x0009) masked with 0x001A
	 * gives 0x0008, which is nonzero.
	 */
	public boolean isPrivateStaticOrFinal() {
		return (modifiers & (Modifier.FINAL | Modifier.STATIC | Modifier.PRIVATE)) != 0;
	}

}
