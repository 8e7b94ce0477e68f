/*
 * Gates clearOldFile behind storage read and write permissions. It runs the method at once when
 * both are held; otherwise it requests them under code 36. The result handler runs clearOldFile
 * only when that code returns with every permission granted.
 */
package com.pelnotra.supplieshousekeeper.activitys.qa;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class QaCheckMainActivityPermissionsDispatcher {
  private static final int REQUEST_CLEAROLDFILE = 36;

  private static final String[] PERMISSION_CLEAROLDFILE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private QaCheckMainActivityPermissionsDispatcher() {
  }

  static void clearOldFileWithPermissionCheck(QaCheckMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CLEAROLDFILE)) {
      target.clearOldFile();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CLEAROLDFILE, REQUEST_CLEAROLDFILE);
    }
  }

  static void onRequestPermissionsResult(QaCheckMainActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CLEAROLDFILE:
      // If permission is refused, no files are touched until the next check.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.clearOldFile();
      }
      break;
      default:
      break;
    }
  }
}
