/*
 * Gates opening the image viewer on the send-back details screen behind storage read and write
 * permissions. The check-first method opens the viewer at once when both permissions are held;
 * otherwise it asks the system under request code 20. The result handler then opens the viewer
 * only when that code comes back with every permission granted.
 */
package com.pelnotra.supplieshousekeeper.activitys.qa;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class FinishSendBackExpressTaskDetailsActivityPermissionsDispatcher {
  /**
   * Request code 20 is the only code the result handler reacts to; any other code falls through to
   * default and is ignored.
   */
  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 20;

  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private FinishSendBackExpressTaskDetailsActivityPermissionsDispatcher() {
  }

  static void startLookImageActivityWithPermissionCheck(FinishSendBackExpressTaskDetailsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  static void onRequestPermissionsResult(FinishSendBackExpressTaskDetailsActivity target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTLOOKIMAGEACTIVITY:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startLookImageActivity();
      }
      break;
      default:
      break;
    }
  }
}
