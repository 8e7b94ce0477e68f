/*
 * Runs DriverMainActivity.startScan only when camera permission is held. Otherwise it requests the
 * permission under code 9, and onRequestPermissionsResult resumes the scan if the user grants it.
 */
package com.pelnotra.supplieshousekeeper.activitys.driver;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class DriverMainActivityPermissionsDispatcher {
    private static final int REQUEST_STARTSCAN = 9;

    private static final String[] PERMISSION_STARTSCAN = new String[] {"android.permission.CAMERA"};

    private DriverMainActivityPermissionsDispatcher() {
    }

    static void startScanWithPermissionCheck(DriverMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSCAN)) {
            target.startScan();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTSCAN, REQUEST_STARTSCAN);
        }
    }

    /**
     * Any code other than 9 is ignored, and a denial simply leaves the driver on the main screen.
     */
    static void onRequestPermissionsResult(DriverMainActivity target, int requestCode,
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
