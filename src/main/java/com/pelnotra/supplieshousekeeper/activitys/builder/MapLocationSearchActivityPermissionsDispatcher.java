/*
 * Opens MapLocationSearchActivity's scan page behind a CAMERA permission check. If the permission
 * is held, the page opens at once. Otherwise the permission is requested under code 30, and the
 * page opens when the forwarded result for that code grants every permission asked.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MapLocationSearchActivityPermissionsDispatcher {
    private static final String[] PERMISSION_OPENSCANCAMERAPAGE = new String[] {Manifest.permission.CAMERA};

    private static final int REQUEST_OPENSCANCAMERAPAGE = 30;

    private MapLocationSearchActivityPermissionsDispatcher() {
    }

    static void openScanCameraPageWithPermissionCheck(MapLocationSearchActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENSCANCAMERAPAGE)) {
            target.openScanCameraPage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENSCANCAMERAPAGE, REQUEST_OPENSCANCAMERAPAGE);
        }
    }

    static void onRequestPermissionsResult(MapLocationSearchActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENSCANCAMERAPAGE:
                // A denied request does nothing further.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openScanCameraPage();
                }
                break;
            default:
                break;
        }
    }
}
