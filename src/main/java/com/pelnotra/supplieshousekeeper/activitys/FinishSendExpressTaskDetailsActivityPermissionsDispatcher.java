/*
 * Opens the image viewer of FinishSendExpressTaskDetailsActivity only once the external storage
 * read and write permissions are held. If they are missing, it requests them under code 21. The
 * activity forwards the system's answer to onRequestPermissionsResult, which calls
 * startLookImageActivity only when all the results verify.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class FinishSendExpressTaskDetailsActivityPermissionsDispatcher {
  /**
   * Code 21 is how the result callback recognizes this request; any other code is ignored.
   */
  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 21;

  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private FinishSendExpressTaskDetailsActivityPermissionsDispatcher() {
  }

  static void startLookImageActivityWithPermissionCheck(FinishSendExpressTaskDetailsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  static void onRequestPermissionsResult(FinishSendExpressTaskDetailsActivity target,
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
