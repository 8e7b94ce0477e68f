/*
 * Gates two actions of InstallTaskActivity on runtime permissions: viewing an image needs both
 * storage permissions, and uploading needs both location permissions. Each wrapper runs its action
 * at once when all its permissions are held; otherwise it requests them with its own code, 27 or
 * 28. onRequestPermissionsResult matches that code and runs the held action only if the grants
 * verify. A denial or an unknown code does nothing.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class InstallTaskActivityPermissionsDispatcher {
  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Distinct request codes let onRequestPermissionsResult tell the two actions apart.
   */
  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 27;

  private static final String[] PERMISSION_UPLOADINSTALLTASK = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private static final int REQUEST_UPLOADINSTALLTASK = 28;

  private InstallTaskActivityPermissionsDispatcher() {
  }

  static void startLookImageActivityWithPermissionCheck(InstallTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  static void uploadInstallTaskWithPermissionCheck(InstallTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPLOADINSTALLTASK)) {
      target.uploadInstallTask();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_UPLOADINSTALLTASK, REQUEST_UPLOADINSTALLTASK);
    }
  }

  static void onRequestPermissionsResult(InstallTaskActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTLOOKIMAGEACTIVITY:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startLookImageActivity();
      }
      break;
      case REQUEST_UPLOADINSTALLTASK:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.uploadInstallTask();
      }
      break;
      default:
      break;
    }
  }
}
