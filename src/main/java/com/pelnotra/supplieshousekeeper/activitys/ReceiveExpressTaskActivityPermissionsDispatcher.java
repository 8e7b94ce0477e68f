/*
 * Guards three actions of ReceiveExpressTaskActivity with runtime permissions. Each
 * ...WithPermissionCheck method runs its action right away when all of its permissions are already
 * held; otherwise it requests them under its own request code. onRequestPermissionsResult maps
 * that code back and runs the action only if every result is granted, so a denial simply drops the
 * action.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ReceiveExpressTaskActivityPermissionsDispatcher {
  /**
   * The three request codes must stay distinct, because the switch in onRequestPermissionsResult
   * tells the actions apart only by these codes.
   */
  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 38;

  private static final int REQUEST_UPLOAD = 39;

  private static final int REQUEST_OPENSCANCAMERAPAGE = 37;

  /**
   * Storage permissions for the image viewer, location permissions for upload, and camera
   * permission for the scanner.
   */
  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_UPLOAD = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private static final String[] PERMISSION_OPENSCANCAMERAPAGE = new String[] {"android.permission.CAMERA"};

  private ReceiveExpressTaskActivityPermissionsDispatcher() {
  }

  static void startLookImageActivityWithPermissionCheck(@NonNull ReceiveExpressTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  static void uploadWithPermissionCheck(@NonNull ReceiveExpressTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPLOAD)) {
      target.upload();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_UPLOAD, REQUEST_UPLOAD);
    }
  }

  static void openScanCameraPageWithPermissionCheck(@NonNull ReceiveExpressTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENSCANCAMERAPAGE)) {
      target.openScanCameraPage();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENSCANCAMERAPAGE, REQUEST_OPENSCANCAMERAPAGE);
    }
  }

  static void onRequestPermissionsResult(@NonNull ReceiveExpressTaskActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTLOOKIMAGEACTIVITY:
        // verifyPermissions passes only when every entry in grantResults is granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startLookImageActivity();
        }
        break;
      case REQUEST_UPLOAD:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.upload();
        }
        break;
      case REQUEST_OPENSCANCAMERAPAGE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openScanCameraPage();
        }
        break;
      // Codes from other permission requests of the activity are ignored.
      default:
        break;
    }
  }
}
