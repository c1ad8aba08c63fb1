package com.lansavio;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a toast: length 0 is short, 1 is long.
 */
class EchoTask implements Runnable {
  final Context context;
  final String message;
  final int length;
  EchoTask(Context context, String message, int length) {
    this.context = context;
    this.message = message;
    this.length = length;
  }
  public void run() {
    Toast.makeText(context, message, length).show();
  }
}
