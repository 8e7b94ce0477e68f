/*
 * Gates three launches from BuilderMainActivity behind the runtime CAMERA permission. Each
 * WithPermissionCheck method starts its screen at once if the permission is already held.
 * Otherwise it asks for the permission under that launch's own request code. The activity must
 * forward its onRequestPermissionsResult to the static method here. That method maps the code back
 * to the launch and runs it only when the grant results all pass
 * PermissionUtils.verifyPermissions, so a denial launches nothing and shows nothing.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BuilderMainActivityPermissionsDispatcher {
  /**
   * The request codes 1, 2 and 3 must stay distinct, because onRequestPermissionsResult tells the
   * three launches apart only by this code.
   */
  private static final int REQUEST_STARTINSTALLTASKACTIVITY = 2;

  /**
   * All three launches ask for the same single CAMERA permission, but each keeps its own array
   * paired with its own request code.
   */
  private static final String[] PERMISSION_STARTINSTALLTASKACTIVITY = new String[] {"android.permission.CAMERA"};

  private static final int REQUEST_STARTCHECKSCANACTIVITY = 1;

  private static final String[] PERMISSION_STARTCHECKSCANACTIVITY = new String[] {"android.permission.CAMERA"};

  private static final int REQUEST_STARTRECEIVETASKACTIVITYACTIVITY = 3;

  private static final String[] PERMISSION_STARTRECEIVETASKACTIVITYACTIVITY = new String[] {"android.permission.CAMERA"};

  private BuilderMainActivityPermissionsDispatcher() {
  }

  static void startInstallTaskActivityWithPermissionCheck(BuilderMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTINSTALLTASKACTIVITY)) {
      target.startInstallTaskActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTINSTALLTASKACTIVITY, REQUEST_STARTINSTALLTASKACTIVITY);
    }
  }

  static void startCheckScanActivityWithPermissionCheck(BuilderMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCHECKSCANACTIVITY)) {
      target.startCheckScanActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCHECKSCANACTIVITY, REQUEST_STARTCHECKSCANACTIVITY);
    }
  }

  static void startReceiveTaskActivityActivityWithPermissionCheck(BuilderMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTRECEIVETASKACTIVITYACTIVITY)) {
      target.startReceiveTaskActivityActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTRECEIVETASKACTIVITYACTIVITY, REQUEST_STARTRECEIVETASKACTIVITYACTIVITY);
    }
  }

  /**
   * Any code other than the three above reaches default and is ignored, so permission results that
   * this dispatcher did not request have no effect here.
   */
  static void onRequestPermissionsResult(BuilderMainActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTINSTALLTASKACTIVITY:
        // Only results where every requested permission was granted start the screen; a denial
        // simply ends the flow.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startInstallTaskActivity();
        }
        break;
      case REQUEST_STARTCHECKSCANACTIVITY:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startCheckScanActivity();
        }
        break;
      case REQUEST_STARTRECEIVETASKACTIVITYACTIVITY:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startReceiveTaskActivityActivity();
        }
        break;
      default:
        break;
    }
  }
}
