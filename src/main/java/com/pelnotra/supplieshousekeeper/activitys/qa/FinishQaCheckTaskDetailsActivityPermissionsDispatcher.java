/*
 * Gates the two storage-dependent actions of FinishQaCheckTaskDetailsActivity on the READ and
 * WRITE external storage permissions. Each ...WithPermissionCheck method calls its action directly
 * when both are held; otherwise it asks for them with a request code of its own.
 * onRequestPermissionsResult maps that code back to the action and runs it only when the grant
 * results verify, so a denial leaves the action undone with no further callback.
 */
package com.pelnotra.supplieshousekeeper.activitys.qa;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class FinishQaCheckTaskDetailsActivityPermissionsDispatcher {
  /**
   * Distinct codes let onRequestPermissionsResult tell which action to resume; any code it does
   * not know is ignored.
   */
  private static final int REQUEST_OPENPDFLOOKPAGE = 18;

  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 19;

  private static final String[] PERMISSION_OPENPDFLOOKPAGE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private FinishQaCheckTaskDetailsActivityPermissionsDispatcher() {
  }

  static void startLookImageActivityWithPermissionCheck(FinishQaCheckTaskDetailsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  static void openPDFLookPageWithPermissionCheck(FinishQaCheckTaskDetailsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENPDFLOOKPAGE)) {
      target.openPDFLookPage();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENPDFLOOKPAGE, REQUEST_OPENPDFLOOKPAGE);
    }
  }

  static void onRequestPermissionsResult(FinishQaCheckTaskDetailsActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENPDFLOOKPAGE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.openPDFLookPage();
      }
      break;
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
