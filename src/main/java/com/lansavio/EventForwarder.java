/*
 * Adapts the listener callback by passing each named event, together with the stored monitor, to
 * ActivityMonitor.dispatchEvent.
 */
package com.lansavio;

/**
 * Forwards events to the activity monitor.
 */
class EventForwarder implements EventListener {
  final ActivityMonitor tracker;
  EventForwarder(ActivityMonitor tracker) {
    this.tracker = tracker;
  }
  public void onEvent(String name, Event event) {
    ActivityMonitor.dispatchEvent(tracker, name, event);
  }
}
