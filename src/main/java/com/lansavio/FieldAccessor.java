/*
 * Reads and writes one reflected field, either statically or on a given object, turning off Java
 * access checks before every access.
 */
package com.lansavio;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * MemberAccessor for a static or non-static field definition in a class.
 *
 */
public class FieldAccessor extends MemberAccessor {

	private Field field;

	public FieldAccessor(final Field field) {
		this.field = field;
	}

	/**
	 * A null receiver makes Field.get read the static value; Field.get throws NullPointerException
	 * if the field is an instance field.
	 */
	public Object getStatic(final Class<?> clazz, final ClassLoaderContext context) throws IllegalAccessException {
		// Access checks are switched off again on each call, so private and protected fields can
		// be read without prior setup.
		field.setAccessible(true);
		return field.get(null);
	}

	@Override
	public void setStatic(final Class<?> clazz, final Object value, final ClassLoaderContext context)
			throws IllegalAccessException {
		field.setAccessible(true);
		field.set(null, value);
	}

	public void setInstance(final Object obj, final Object value, final InstanceContext context)
			throws IllegalAccessException {
		field.setAccessible(true);
		field.set(obj, value);
	}

	public Object getInstance(final Object obj, final InstanceContext context) throws IllegalAccessException {
		field.setAccessible(true);
		return field.get(obj);
	}

	/**
	 * Decided from the field's own modifier bits, not from which get or set method a caller uses.
	 */
	@Override
	public boolean isStatic() {
		return Modifier.isStatic(field.getModifiers());
	}

}
