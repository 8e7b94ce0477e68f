/*
 * Runs three actions of ExpressTaskActivity (upload, open the scan camera, view an image) only
 * once the runtime permissions each one needs are held. Each WithPermissionCheck method either
 * calls the action at once or asks the system for that action's permission set under its own
 * request code. The activity must pass the system's answer to onRequestPermissionsResult, which
 * maps the code back to the action and runs it only when the grant results verify; otherwise
 * nothing happens.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ExpressTaskActivityPermissionsDispatcher {
  /**
   * Request codes 15, 16 and 17 are the only link between a request and its result, because the
   * switch below picks the action by code alone, so each must stay distinct.
   */
  private static final int REQUEST_OPENSCANCAMERAPAGE = 15;

  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 16;

  private static final int REQUEST_UPLOAD = 17;

  private static final String[] PERMISSION_OPENSCANCAMERAPAGE = new String[] {"android.permission.CAMERA"};

  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_UPLOAD = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private ExpressTaskActivityPermissionsDispatcher() {
  }

  /**
   * When the location permissions are already held, upload runs synchronously; otherwise it runs
   * later, from the result callback, and only if the user grants them.
   */
  static void uploadWithPermissionCheck(ExpressTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPLOAD)) {
      target.upload();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_UPLOAD, REQUEST_UPLOAD);
    }
  }

  static void openScanCameraPageWithPermissionCheck(ExpressTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENSCANCAMERAPAGE)) {
      target.openScanCameraPage();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENSCANCAMERAPAGE, REQUEST_OPENSCANCAMERAPAGE);
    }
  }

  static void startLookImageActivityWithPermissionCheck(ExpressTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  /**
   * Denied results and codes other than the three here are ignored, so the action the user asked
   * for simply does not run.
   */
  static void onRequestPermissionsResult(ExpressTaskActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENSCANCAMERAPAGE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.openScanCameraPage();
      }
      break;
      case REQUEST_STARTLOOKIMAGEACTIVITY:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startLookImageActivity();
      }
      break;
      case REQUEST_UPLOAD:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.upload();
      }
      break;
      default:
      break;
    }
  }
}
