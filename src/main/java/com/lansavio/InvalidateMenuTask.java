/*
 * Runnable that, when run, asks the stored activity to rebuild its options menu through
 * invalidateOptionsMenu.
 */
package com.lansavio;

import android.app.Activity;

class InvalidateMenuTask implements Runnable {
  final ActivityMonitor tracker;
  final Activity activity;
  InvalidateMenuTask(ActivityMonitor tracker, Activity activity) {
    this.tracker = tracker;
    this.activity = activity;
  }
  public void run() {
    activity.invalidateOptionsMenu();
  }
}
