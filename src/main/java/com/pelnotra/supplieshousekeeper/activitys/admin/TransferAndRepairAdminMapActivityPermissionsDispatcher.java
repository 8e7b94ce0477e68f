/*
 * A permission gate for the admin map screen. showMapFragmentWithPermissionCheck calls
 * showMapFragment at once when all four location and storage permissions are held; otherwise it
 * requests them. onRequestPermissionsResult then calls showMapFragment only if the grant results
 * pass verification.
 */
package com.pelnotra.supplieshousekeeper.activitys.admin;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TransferAndRepairAdminMapActivityPermissionsDispatcher {
    private static final String[] PERMISSION_SHOWMAPFRAGMENT = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * onRequestPermissionsResult must match this same code; a result with any other code is
     * ignored.
     */
    private static final int REQUEST_SHOWMAPFRAGMENT = 54;

    private TransferAndRepairAdminMapActivityPermissionsDispatcher() {
    }

    static void showMapFragmentWithPermissionCheck(TransferAndRepairAdminMapActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWMAPFRAGMENT)) {
            target.showMapFragment();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWMAPFRAGMENT, REQUEST_SHOWMAPFRAGMENT);
        }
    }

    static void onRequestPermissionsResult(TransferAndRepairAdminMapActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWMAPFRAGMENT:
                // If the grants fail verification, nothing happens and the map is not shown; no
                // new request is made here.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showMapFragment();
                }
                break;
            default:
                break;
        }
    }
}
