package com.lansavio;

import android.content.DialogInterface;

/**
 * No on the crash dialog: dismisses it.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
