/*
 * Gates createDriverTask on both the fine and coarse location permissions. If both are held, it
 * runs at once. Otherwise they are requested with code 10, and createDriverTask runs only when the
 * result for that code comes back with the grant check passing. A denial or any other request code
 * does nothing.
 */
package com.pelnotra.supplieshousekeeper.fragment.driver;

import permissions.dispatcher.PermissionUtils;

final class DriverScanCodeFramentPermissionsDispatcher {
  private static final int REQUEST_CREATEDRIVERTASK = 10;

  private static final String[] PERMISSION_CREATEDRIVERTASK = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private DriverScanCodeFramentPermissionsDispatcher() {
  }

  static void createDriverTaskWithPermissionCheck(DriverScanCodeFrament target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_CREATEDRIVERTASK)) {
      target.createDriverTask();
    } else {
      target.requestPermissions(PERMISSION_CREATEDRIVERTASK, REQUEST_CREATEDRIVERTASK);
    }
  }

  static void onRequestPermissionsResult(DriverScanCodeFrament target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CREATEDRIVERTASK:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.createDriverTask();
        }
        break;
      default:
        break;
    }
  }
}
