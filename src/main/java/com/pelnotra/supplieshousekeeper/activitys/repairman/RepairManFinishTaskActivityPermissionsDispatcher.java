/*
 * Gates the repair tab's location step. If fine and coarse location are already held, it calls
 * startLocation at once; otherwise it asks for them under request code 45. The result handler then
 * calls startLocation only when all are granted, so a denial leaves the current list on screen.
 */
package com.pelnotra.supplieshousekeeper.activitys.repairman;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class RepairManFinishTaskActivityPermissionsDispatcher {

    private static final int REQUEST_STARTLOCATION = 45;

    private static final String[] PERMISSION_STARTLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private RepairManFinishTaskActivityPermissionsDispatcher() {
    }

    static void startLocationWithPermissionCheck(RepairManFinishTaskActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATION)) {
            target.startLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATION, REQUEST_STARTLOCATION);
        }
    }

    static void onRequestPermissionsResult(RepairManFinishTaskActivity target, int requestCode, int[] grantResults) {
        // Request codes other than 45 are ignored.
        switch (requestCode) {
            case REQUEST_STARTLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLocation();
                }
                break;
            default:
                break;
        }
    }
}
