package com.pelnotra.supplieshousekeeper.activitys;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Routes the camera-gated scan action of FinishTaskActivity. It runs at once when the camera
 * permission is held; otherwise the permission is requested and the action is resumed from
 * onRequestPermissionsResult.
 */
final class FinishTaskActivityPermissionsDispatcher {
  /**
   * 22 is a code no other dispatcher uses, so the subclasses' own dispatchers, which see the same
   * result through super, never mistake it for theirs.
   */
  private static final int REQUEST_OPENSCANCAMERAPAGE = 22;

  private static final String[] PERMISSION_OPENSCANCAMERAPAGE = new String[] {"android.permission.CAMERA"};

  private FinishTaskActivityPermissionsDispatcher() {
  }

  static void openScanCameraPageWithPermissionCheck(FinishTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENSCANCAMERAPAGE)) {
      target.openScanCameraPage();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENSCANCAMERAPAGE, REQUEST_OPENSCANCAMERAPAGE);
    }
  }

  static void onRequestPermissionsResult(FinishTaskActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENSCANCAMERAPAGE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.openScanCameraPage();
      }
      break;
      default:
      break;
    }
  }
}
