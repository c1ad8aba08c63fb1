package com.lansavio;

/**
 * Told of each class that ClassHotLoader has reloaded.
 */
public interface EventListener {
    void onEvent(String className, Event event);
}
