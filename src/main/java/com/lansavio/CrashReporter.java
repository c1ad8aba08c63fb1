/*
 * Static helpers for crash handling. One shows a dialog offering to restart the app or dismiss,
 * and one swaps in a new process-wide default uncaught-exception handler that is handed the app
 * id, key, dialog flag and the handler it replaces. The third starts an instrumentation whose
 * component and debug flag come from the activity's intent extras.
 */
package com.lansavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Utility class for reporting handled crash on Android.
 */
public class CrashReporter {

  /**
   * Shows a crash dialog asking whether the application should be restarted.
   */

  public static void showCrashDialog(Activity activity) {
    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
    alertBuilder.setTitle("Ops...").setMessage("Application crashed :(\nShould I restart it?");
    // The button labels come from the platform's own yes/no string resources, so they follow the
    // device language while the title and message stay fixed.
    alertBuilder.setPositiveButton(android.R.string.yes, new RestartClickListener(activity));
    alertBuilder.setNegativeButton(android.R.string.no, new DismissClickListener());
    alertBuilder.create().show();
  }

  /**
   * The current default handler is read before the new one is set, so a second call wraps the
   * first CrashForwardHandler rather than the original handler.
   */
  public static void installCrashHandler(Context context, String appId, String apiKey, boolean showErrorDialog) {
    final Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new CrashForwardHandler(context, appId, apiKey, showErrorDialog, currentHandler));
  }

  /**
   * Starts the instrumentation named by the "packageName" and "name" extras of the activity's intent.
   */
  static void runInstrumentation(Activity activity) {
    final Intent startIntent = activity.getIntent();
    String packageName = startIntent.getStringExtra("packageName");
    String name = startIntent.getStringExtra("name");
    // A missing isDebug extra counts as false, and then the bundle passed below stays empty.
    boolean isDebug = startIntent.getBooleanExtra("isDebug", false);
    final ComponentName componentName = new ComponentName(packageName, name);
    final Bundle bundle = new Bundle();
    if (isDebug)
      bundle.putBoolean("debug", true);
    // No profiling output file is given (null), and the bundle carries at most the single "debug"
    // entry.
    activity.startInstrumentation(componentName, null, bundle);
  }


}
