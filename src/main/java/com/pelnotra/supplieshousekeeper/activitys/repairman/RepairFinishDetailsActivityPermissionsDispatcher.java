/*
 * Guards opening the photo viewer behind both external-storage permissions.
 * startLookImageActivityWithPermissionCheck either calls the activity's startLookImageActivity
 * directly or asks for the permissions. onRequestPermissionsResult then opens the viewer only for
 * this class's request code when every permission was granted.
 */
package com.pelnotra.supplieshousekeeper.activitys.repairman;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class RepairFinishDetailsActivityPermissionsDispatcher {
    /**
     * Request code that links the permission dialog result back to this check. Other codes are
     * ignored in onRequestPermissionsResult.
     */
    private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 41;

    private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Static helpers only, never instantiated.
     */
    private RepairFinishDetailsActivityPermissionsDispatcher() {
    }

    static void startLookImageActivityWithPermissionCheck(RepairFinishDetailsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
            target.startLookImageActivity();
        } else {
            // Asynchronous: the viewer opens later, from onRequestPermissionsResult, not here.
            ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
        }
    }

    static void onRequestPermissionsResult(RepairFinishDetailsActivity target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTLOOKIMAGEACTIVITY:
                // Every entry in grantResults must be a grant. On any denial nothing opens and no
                // message is shown.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLookImageActivity();
                }
                break;
            default:
                break;
        }
    }
}
