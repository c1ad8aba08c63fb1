package com.lansavio;

import android.content.Context;
import android.content.Intent;

import com.lansavio.android.LansaVioActivity;

/**
 * Logs an uncaught exception, brings up the crash dialog when asked to, and hands the exception on
 * to the handler that was there before.
 */
class CrashForwardHandler implements Thread.UncaughtExceptionHandler {
  final Context context;
  final String appId;
  final boolean showErrorDialog;
  final Thread.UncaughtExceptionHandler previous;
  CrashForwardHandler(Context context, String appId, String apiKey, boolean showErrorDialog,
      Thread.UncaughtExceptionHandler previous) {
    this.context = context;
    this.appId = appId;
    this.showErrorDialog = showErrorDialog;
    this.previous = previous;
  }
  public void uncaughtException(Thread thread, Throwable ex) {
    try {
      AppLog.error("uncaught exception in " + appId + ", thread " + thread.getName(), ex);
      if (showErrorDialog) {
        Intent intent = new Intent(context, LansaVioActivity.class);
        intent.putExtra("crush", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    } finally {
      if (previous != null) previous.uncaughtException(thread, ex);
    }
  }
}
