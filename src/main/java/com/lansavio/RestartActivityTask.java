/*
 * Runnable that finishes an activity, removes it from the monitor's three tracking collections,
 * and relaunches it as a new task from its original intent.
 */
package com.lansavio;

import android.app.Activity;
import android.content.Intent;

/**
 * Restarts an activity.
 */
class RestartActivityTask implements Runnable {
  final ActivityMonitor tracker;
  final Activity activity;
  final int taskId;
  RestartActivityTask(ActivityMonitor tracker, Activity activity, int taskId) {
    this.tracker = tracker;
    this.activity = activity;
    this.taskId = taskId;
  }
  public void run() {
    // The intent is read before finish so that the same intent can be reused for the relaunch.
    final Intent intent = activity.getIntent();
    activity.finish();

    // remove the activity from the tracker
    tracker.activityIds.remove(Integer.valueOf(taskId));
    tracker.activityClassNames.remove(activity.getClass().getName());
    tracker.activities.remove(activity);

    // restart the activity
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Launched from the application context rather than the finishing activity, which is why the
    // new-task flag above is needed.
    LansaVioHook.getAppContext().startActivity(intent);
  }
}
