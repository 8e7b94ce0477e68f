/*
 * Guards the opening of the scan screen behind the CAMERA runtime permission.
 * startScanWithPermissionCheck opens it at once if the permission is held, or otherwise requests
 * it with code 31. onRequestPermissionsResult then opens it only when that same code comes back
 * and verifyPermissions accepts the grant results.
 */
package com.pelnotra.supplieshousekeeper.activitys.prepare;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PrepareGoodsCurrentTaskActivityPermissionsDispatcher {
  private static final int REQUEST_STARTSCAN = 31;

  private static final String[] PERMISSION_STARTSCAN = new String[]{"android.permission.CAMERA"};

  private PrepareGoodsCurrentTaskActivityPermissionsDispatcher() {
  }

  static void startScanWithPermissionCheck(PrepareGoodsCurrentTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSCAN)) {
      target.startScan();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTSCAN, REQUEST_STARTSCAN);
    }
  }

  static void onRequestPermissionsResult(PrepareGoodsCurrentTaskActivity target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTSCAN:
        // A denial or an empty result leaves the activity on its current screen.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startScan();
        }
        break;
      default:
        break;
    }
  }
}
