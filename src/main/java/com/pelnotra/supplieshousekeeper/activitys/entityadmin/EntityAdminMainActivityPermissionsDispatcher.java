/*
 * Wraps four EntityAdminMainActivity navigation actions in a runtime permission check. A
 * WithPermissionCheck method starts the target activity immediately when every listed permission
 * is held, and otherwise requests them under a request code unique to that action. When the
 * activity forwards the result, onRequestPermissionsResult maps the code back to its action and
 * starts it only if the grant results verify. Otherwise nothing happens.
 */
package com.pelnotra.supplieshousekeeper.activitys.entityadmin;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings({"unchecked","deprecation"})
final class EntityAdminMainActivityPermissionsDispatcher {
  // Request codes 11 to 14 let onRequestPermissionsResult tell which action asked. A code shared
  // with another request in the activity would start this action on that request's result.
  private static final int REQUEST_STARTCHECKSCANACTIVITY = 11;

  private static final int REQUEST_STARTEXPRESSTASKACTIVITY = 12;

  private static final int REQUEST_STARTRECEIVETASKACTIVITY = 13;

  private static final int REQUEST_STARTSENDGOODSCURRENTTASKACTIVITY = 14;

  private static final String[] PERMISSION_STARTCHECKSCANACTIVITY = new String[] {"android.permission.CAMERA"};

  // Express dispatch is the only action that also needs storage permissions; a denial of any one
  // of the three keeps it from starting.
  private static final String[] PERMISSION_STARTEXPRESSTASKACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private static final String[] PERMISSION_STARTRECEIVETASKACTIVITY = new String[] {"android.permission.CAMERA"};

  private static final String[] PERMISSION_STARTSENDGOODSCURRENTTASKACTIVITY = new String[] {"android.permission.CAMERA"};

  // Private constructor: the class is used only through its static methods.
  private EntityAdminMainActivityPermissionsDispatcher() {
  }

  static void startExpressTaskActivityWithPermissionCheck(EntityAdminMainActivity target) {
    // With every listed permission already held, the activity starts without any system dialog.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTEXPRESSTASKACTIVITY)) {
      target.startExpressTaskActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTEXPRESSTASKACTIVITY, REQUEST_STARTEXPRESSTASKACTIVITY);
    }
  }

  static void startSendGoodsCurrentTaskActivityWithPermissionCheck(EntityAdminMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSENDGOODSCURRENTTASKACTIVITY)) {
      target.startSendGoodsCurrentTaskActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTSENDGOODSCURRENTTASKACTIVITY, REQUEST_STARTSENDGOODSCURRENTTASKACTIVITY);
    }
  }

  static void startCheckScanActivityWithPermissionCheck(EntityAdminMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCHECKSCANACTIVITY)) {
      target.startCheckScanActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTCHECKSCANACTIVITY, REQUEST_STARTCHECKSCANACTIVITY);
    }
  }

  static void startReceiveTaskActivityWithPermissionCheck(EntityAdminMainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTRECEIVETASKACTIVITY)) {
      target.startReceiveTaskActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTRECEIVETASKACTIVITY, REQUEST_STARTRECEIVETASKACTIVITY);
    }
  }

  // The permission names are not needed here because the request code identifies which array was
  // asked for.
  static void onRequestPermissionsResult(EntityAdminMainActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTCHECKSCANACTIVITY:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startCheckScanActivity();
      }
      break;
      case REQUEST_STARTEXPRESSTASKACTIVITY:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startExpressTaskActivity();
      }
      break;
      case REQUEST_STARTRECEIVETASKACTIVITY:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startReceiveTaskActivity();
      }
      break;
      case REQUEST_STARTSENDGOODSCURRENTTASKACTIVITY:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startSendGoodsCurrentTaskActivity();
      }
      break;
      // Codes from other requests fall through here untouched.
      default:
      break;
    }
  }
}
