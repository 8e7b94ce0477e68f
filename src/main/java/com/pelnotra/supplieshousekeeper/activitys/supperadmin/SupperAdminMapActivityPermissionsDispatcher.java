/*
 * Gates SupperAdminMapActivity.showMapFragment behind both location permissions. When both are
 * already held it is called at once; otherwise they are requested, and the activity forwards the
 * answer to onRequestPermissionsResult here. That method calls showMapFragment again only when
 * every requested permission was granted. A denial does nothing.
 */
package com.pelnotra.supplieshousekeeper.activitys.supperadmin;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SupperAdminMapActivityPermissionsDispatcher {
    /**
     * Request code that ties the permission request to its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_SHOWMAPFRAGMENT = 53;

    private SupperAdminMapActivityPermissionsDispatcher() {
    }

    static void showMapFragmentWithPermissionCheck(SupperAdminMapActivity target) {
        // Both fine and coarse location must be held to skip the request.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWMAPFRAGMENT)) {
            target.showMapFragment();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWMAPFRAGMENT, REQUEST_SHOWMAPFRAGMENT);
        }
    }

    static void onRequestPermissionsResult(SupperAdminMapActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWMAPFRAGMENT:
                // verifyPermissions succeeds only if every entry is granted; an empty result array
                // counts as not granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showMapFragment();
                }
                break;
            default:
                break;
        }
    }

    private static final String[] PERMISSION_SHOWMAPFRAGMENT = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
}
