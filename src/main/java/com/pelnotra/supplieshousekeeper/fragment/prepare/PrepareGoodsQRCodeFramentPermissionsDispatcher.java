/*
 * Runs startBluetooth only once all three location and Bluetooth permissions are held. If they are
 * already granted it calls it directly; otherwise it requests them under code 35 and calls it when
 * the fragment forwards a result in which every permission was granted.
 */
package com.pelnotra.supplieshousekeeper.fragment.prepare;

import permissions.dispatcher.PermissionUtils;

final class PrepareGoodsQRCodeFramentPermissionsDispatcher {
  private static final int REQUEST_STARTBLUETOOTH = 35;

  private static final String[] PERMISSION_STARTBLUETOOTH = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH"};

  private PrepareGoodsQRCodeFramentPermissionsDispatcher() {
  }

  static void startBluetoothWithPermissionCheck(PrepareGoodsQRCodeFrament target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTBLUETOOTH)) {
      target.startBluetooth();
    } else {
      target.requestPermissions(PERMISSION_STARTBLUETOOTH, REQUEST_STARTBLUETOOTH);
    }
  }

  static void onRequestPermissionsResult(PrepareGoodsQRCodeFrament target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTBLUETOOTH:
      // On a denial nothing happens and no message is shown, so the user has to tap print again.
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startBluetooth();
      }
        break;
      default:
        break;
    }
  }
}
