/*
 * A location-permission gate for the install tab. startLocationWithPermissionCheck calls
 * startLocation at once when both fine and coarse location permissions are held, or requests them
 * otherwise. onRequestPermissionsResult calls startLocation only when the grant results pass
 * verification.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BuilderFinishTaskActivityPermissionsDispatcher {
    private static final String[] PERMISSION_STARTLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * onRequestPermissionsResult must match this same code; a result with any other code is
     * ignored.
     */
    private static final int REQUEST_STARTLOCATION = 0;

    private BuilderFinishTaskActivityPermissionsDispatcher() {
    }

    static void startLocationWithPermissionCheck(BuilderFinishTaskActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATION)) {
            target.startLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATION, REQUEST_STARTLOCATION);
        }
    }

    static void onRequestPermissionsResult(BuilderFinishTaskActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTLOCATION:
                // If the grants fail verification, nothing happens, and the finished-task screen
                // stays on its previous tab.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLocation();
                }
                break;
            default:
                break;
        }
    }
}
