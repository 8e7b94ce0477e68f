/*
 * Camera permission gate for the three task tiles on the repairman home screen. Each entry point
 * launches its screen directly when the camera permission is already held. Otherwise it requests
 * the permission under its own code: 46 for the unbox check, 47 for the repair scan and 48 for
 * receiving. onRequestPermissionsResult uses that code to resume the matching launch when every
 * requested permission was granted; a denial does nothing.
 */
package com.pelnotra.supplieshousekeeper.activitys.repairman;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 权限
 **/
final class RepairManMainActivityPermissionsDispatcher {

    /**
     * These codes must stay distinct from each other, since the result handler tells the three
     * launches apart only by this code.
     */
    private static final int REQUEST_STARTCHECKSCANACTIVITY = 46;

    private static final int REQUEST_STARTCREATEREPAIRTASKSCANCODEACTIVITY = 47;

    private static final int REQUEST_STARTRECEIVETASKACTIVITYACTIVITY = 48;

    /**
     * All three arrays ask for the camera permission alone.
     */
    private static final String[] PERMISSION_STARTCHECKSCANACTIVITY = new String[]{"android.permission.CAMERA"};

    private static final String[] PERMISSION_STARTCREATEREPAIRTASKSCANCODEACTIVITY = new String[]{"android.permission.CAMERA"};

    private static final String[] PERMISSION_STARTRECEIVETASKACTIVITYACTIVITY = new String[]{"android.permission.CAMERA"};

    private RepairManMainActivityPermissionsDispatcher() {
    }

    static void startCreateRepairTaskScanCodeActivityWithPermissionCheck(RepairManMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCREATEREPAIRTASKSCANCODEACTIVITY)) {
            target.startCreateRepairTaskScanCodeActivity();
        } else {
            // Nothing is launched here; the launch waits for the permission callback.
            ActivityCompat.requestPermissions(target, PERMISSION_STARTCREATEREPAIRTASKSCANCODEACTIVITY, REQUEST_STARTCREATEREPAIRTASKSCANCODEACTIVITY);
        }
    }

    static void startCheckScanActivityWithPermissionCheck(RepairManMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCHECKSCANACTIVITY)) {
            target.startCheckScanActivity();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTCHECKSCANACTIVITY, REQUEST_STARTCHECKSCANACTIVITY);
        }
    }

    static void startReceiveTaskActivityActivityWithPermissionCheck(RepairManMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTRECEIVETASKACTIVITYACTIVITY)) {
            target.startReceiveTaskActivityActivity();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTRECEIVETASKACTIVITYACTIVITY, REQUEST_STARTRECEIVETASKACTIVITYACTIVITY);
        }
    }

    /**
     * Codes not issued by this class fall through to default and are ignored.
     */
    static void onRequestPermissionsResult(RepairManMainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTCHECKSCANACTIVITY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCheckScanActivity();
                }
                break;
            case REQUEST_STARTCREATEREPAIRTASKSCANCODEACTIVITY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCreateRepairTaskScanCodeActivity();
                }
                break;
            case REQUEST_STARTRECEIVETASKACTIVITYACTIVITY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startReceiveTaskActivityActivity();
                }
                break;
            default:
                break;
        }
    }
}
