/*
 * Camera-permission gate for the scan step. If CAMERA is already held, startScan runs at once;
 * otherwise the permission is requested under REQUEST_STARTSCAN. The activity passes the answer
 * back, and startScan runs only for that code and only when the results verify as granted. A
 * denial does nothing.
 */
package com.pelnotra.supplieshousekeeper.activitys.send;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SendGoodsCurrentTaskActivityPermissionsDispatcher {
  /**
   * Ties the permission answer back to this request; any other code is ignored.
   */
  private static final int REQUEST_STARTSCAN = 52;

  private static final String[] PERMISSION_STARTSCAN = new String[] {"android.permission.CAMERA"};

  private SendGoodsCurrentTaskActivityPermissionsDispatcher() {
  }

  static void startScanWithPermissionCheck(SendGoodsCurrentTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSCAN)) {
      target.startScan();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTSCAN, REQUEST_STARTSCAN);
    }
  }

  static void onRequestPermissionsResult(SendGoodsCurrentTaskActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTSCAN:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startScan();
      } 
        break;
      default:
        break;
    }
  }
}
