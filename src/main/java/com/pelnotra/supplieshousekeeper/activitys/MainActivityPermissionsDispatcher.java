/*
 * Guards MainActivity's crash handler setup behind storage read and write permissions. The
 * permission check either runs setup directly or sends a request tagged with this class's request
 * code. onRequestPermissionsResult must be forwarded by MainActivity. It runs setup only for that
 * code, and only when PermissionUtils.verifyPermissions accepts the grant results.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private static final int REQUEST_STARTGETCRASHHANDLER = 29;

  private static final String[] PERMISSION_STARTGETCRASHHANDLER = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Static helpers only; the private constructor blocks instances.
   */
  private MainActivityPermissionsDispatcher() {
  }

  static void startGetCrashHandlerWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTGETCRASHHANDLER)) {
      target.startGetCrashHandler();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTGETCRASHHANDLER, REQUEST_STARTGETCRASHHANDLER);
    }
  }

  /**
   * Other request codes are ignored, so requests made elsewhere in the activity pass through
   * untouched.
   */
  static void onRequestPermissionsResult(MainActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTGETCRASHHANDLER:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startGetCrashHandler();
      }
      break;
      default:
      break;
    }
  }
}
