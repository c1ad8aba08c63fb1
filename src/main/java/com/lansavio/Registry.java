/*
 * Keeps one Registry per integer index, created on first get under the class lock. Each maps a
 * class's internal name to the Event built when it was registered.
 */
package com.lansavio;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The classes loaded from the server, keyed by internal name ("a/b/C").
 */
public class Registry {

    private static final Map<Integer, Registry> registries = new HashMap<Integer, Registry>();

    private final Map<String, Event> events = Collections.synchronizedMap(new HashMap<String, Event>());

    public static synchronized Registry get(int index) {
        Registry registry = registries.get(index);
        if (registry == null) {
            registry = new Registry();
            registries.put(index, registry);
        }
        return registry;
    }

    public void register(Class<?> clazz, int runtimeId, ClassInfo original) {
        // A dotted name "a.b.C" is keyed "a/b/C"; registering it again replaces the earlier Event.
        events.put(clazz.getName().replace('.', '/'), new Event(clazz, runtimeId, original));
    }

    /**
     * Keys use slashes, so a dotted name finds nothing and returns null.
     */
    public Event lookup(String key) {
        return events.get(key);
    }
}
