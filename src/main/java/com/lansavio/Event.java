package com.lansavio;

/**
 * The record of a class loaded from the server: its original version and the newest reload.
 */
public class Event {

    public final Class<?> originalClass;
    public final int runtimeId;
    public final ClassDiff diff;
    public long time;
    public Class<?> dClass;
    public Class<?> eClass;
    public TypeDelta typeDelta;

    Event(Class<?> originalClass, int runtimeId, ClassInfo original) {
        this.originalClass = originalClass;
        this.runtimeId = runtimeId;
        this.diff = new ClassDiff(original);
    }

    public synchronized void update(long time, Class<?> dClass, Class<?> eClass, ClassInfo current, TypeDelta typeDelta) {
        this.time = time;
        this.dClass = dClass;
        this.eClass = eClass;
        this.typeDelta = typeDelta;
        diff.setCurrent(current);
    }
}
