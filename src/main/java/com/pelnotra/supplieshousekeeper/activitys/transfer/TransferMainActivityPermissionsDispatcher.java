/*
 * Runs startTransferTaskScanCodeActivity only when camera, fine location and coarse location are
 * all held; otherwise it requests all three under code 58. When the activity forwards the result,
 * the scan page opens only for code 58 with every permission granted, and a denial leaves the user
 * on the main screen.
 */
package com.pelnotra.supplieshousekeeper.activitys.transfer;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TransferMainActivityPermissionsDispatcher {
    private static final int REQUEST_STARTTRANSFERTASKSCANCODEACTIVITY = 58;

    private static final String[] PERMISSION_STARTTRANSFERTASKSCANCODEACTIVITY = new String[] {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private TransferMainActivityPermissionsDispatcher() {
    }

    static void startTransferTaskScanCodeActivityWithPermissionCheck(TransferMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTTRANSFERTASKSCANCODEACTIVITY)) {
            target.startTransferTaskScanCodeActivity();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTTRANSFERTASKSCANCODEACTIVITY, REQUEST_STARTTRANSFERTASKSCANCODEACTIVITY);
        }
    }

    static void onRequestPermissionsResult(TransferMainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTTRANSFERTASKSCANCODEACTIVITY:
                // Here the grant results, not a fresh hasSelfPermissions check, decide whether the
                // scan page opens.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startTransferTaskScanCodeActivity();
                }
                break;
            default:
                break;
        }
    }
}
