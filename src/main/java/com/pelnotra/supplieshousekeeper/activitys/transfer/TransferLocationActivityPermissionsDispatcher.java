/*
 * Checks that both location permissions are held before calling showMapFragment on
 * TransferLocationActivity, and otherwise requests them under code 57. onRequestPermissionsResult
 * runs showMapFragment only when the result carries that code and every permission was granted;
 * any other code is ignored.
 */
package com.pelnotra.supplieshousekeeper.activitys.transfer;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TransferLocationActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWMAPFRAGMENT = 57;

    private static final String[] PERMISSION_SHOWMAPFRAGMENT = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private TransferLocationActivityPermissionsDispatcher() {
    }

    static void showMapFragmentWithPermissionCheck(TransferLocationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWMAPFRAGMENT)) {
            target.showMapFragment();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWMAPFRAGMENT, REQUEST_SHOWMAPFRAGMENT);
        }
    }

    static void onRequestPermissionsResult(TransferLocationActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWMAPFRAGMENT:
                // A denial leaves the map untouched, and nothing is retried.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showMapFragment();
                }
                break;
            default:
                break;
        }
    }
}
