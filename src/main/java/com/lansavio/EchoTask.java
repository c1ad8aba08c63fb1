package com.lansavio;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a toast for Toast.LENGTH_SHORT or LENGTH_LONG.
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
