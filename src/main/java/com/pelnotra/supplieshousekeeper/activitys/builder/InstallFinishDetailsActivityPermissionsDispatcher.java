/*
 * Gates LookImageActivity launches from InstallFinishDetailsActivity behind the storage read and
 * write permissions. The check method launches at once when both permissions are held, and
 * otherwise requests them under code 26. The activity forwards its permission result here, and the
 * launch happens only if PermissionUtils.verifyPermissions accepts the grant results.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class InstallFinishDetailsActivityPermissionsDispatcher {
  /**
   * Code 26 is the only code this dispatcher handles; any other code reaches default and is
   * ignored.
   */
  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 26;

  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private InstallFinishDetailsActivityPermissionsDispatcher() {
  }

  static void startLookImageActivityWithPermissionCheck(InstallFinishDetailsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  static void onRequestPermissionsResult(InstallFinishDetailsActivity target, int requestCode,
      int[] grantResults) {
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
