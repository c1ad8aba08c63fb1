/*
 * Restarts from the package's launch intent, or logs when there is none; the dialog's activity
 * finishes in both cases.
 */
package com.lansavio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Yes on the crash dialog: starts the app again from its launch activity.
 */
class RestartClickListener implements DialogInterface.OnClickListener {
  final Activity activity;
  RestartClickListener(Activity activity) {
    this.activity = activity;
  }
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    if (intent == null) {
      AppLog.error("can't restart: the app has no launch activity");
    } else {
      // CLEAR_TASK takes effect only with NEW_TASK and clears the task's existing activities
      // before the launch one starts.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      activity.startActivity(intent);
    }
    activity.finish();
  }
}
