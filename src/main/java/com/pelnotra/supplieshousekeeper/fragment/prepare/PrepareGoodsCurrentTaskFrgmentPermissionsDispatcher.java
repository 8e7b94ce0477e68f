/*
 * Gates three actions of PrepareGoodsCurrentTaskFrgment behind Android runtime permissions. Each
 * WithPermissionCheck method runs its action at once when every listed permission is already held.
 * Otherwise it asks the fragment to request those permissions under that action's own request
 * code. The fragment must forward its permission result to onRequestPermissionsResult, which maps
 * the code back to the action and runs it only when the grant results pass the check. On a denial
 * nothing happens, and the class keeps no state beyond its constants.
 */
package com.pelnotra.supplieshousekeeper.fragment.prepare;

import permissions.dispatcher.PermissionUtils;

final class PrepareGoodsCurrentTaskFrgmentPermissionsDispatcher {
    /**
     * Codes 32 to 34 are the only keys onRequestPermissionsResult recognises, so they must stay
     * distinct from each other and from any other request code the fragment passes to
     * requestPermissions.
     */
    private static final int REQUEST_CLICKCOMMITFINISH = 32;

    private static final int REQUEST_STARTBLUETOOTH = 33;

    private static final int REQUEST_STARTSCAN = 34;

    private static final String[] PERMISSION_CLICKCOMMITFINISH = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Bluetooth gets the location pair plus BLUETOOTH; all three must be granted before
     * startBluetooth runs.
     */
    private static final String[] PERMISSION_STARTBLUETOOTH = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH"};

    private static final String[] PERMISSION_STARTSCAN = new String[] {"android.permission.CAMERA"};

    private PrepareGoodsCurrentTaskFrgmentPermissionsDispatcher() {
    }

    static void startScanWithPermissionCheck(PrepareGoodsCurrentTaskFrgment target) {
        // requireActivity throws IllegalStateException when the fragment is not attached, so these
        // checks may only be called while it is attached.
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTSCAN)) {
            target.startScan();
        } else {
            // The outcome arrives later in the fragment's onRequestPermissionsResult, which has to
            // pass it on here; the action is not run in this branch.
            target.requestPermissions(PERMISSION_STARTSCAN, REQUEST_STARTSCAN);
        }
    }

    static void startBluetoothWithPermissionCheck(PrepareGoodsCurrentTaskFrgment target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTBLUETOOTH)) {
            target.startBluetooth();
        } else {
            target.requestPermissions(PERMISSION_STARTBLUETOOTH, REQUEST_STARTBLUETOOTH);
        }
    }

    static void clickCommitFinishWithPermissionCheck(PrepareGoodsCurrentTaskFrgment target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_CLICKCOMMITFINISH)) {
            target.clickCommitFinish();
        } else {
            target.requestPermissions(PERMISSION_CLICKCOMMITFINISH, REQUEST_CLICKCOMMITFINISH);
        }
    }

    /**
     * Only the grant results are inspected, not the permission names, so the request code alone
     * decides which action runs; unknown codes fall to default and are ignored.
     */
    static void onRequestPermissionsResult(PrepareGoodsCurrentTaskFrgment target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CLICKCOMMITFINISH:
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.clickCommitFinish();
            }
                break;
            case REQUEST_STARTBLUETOOTH:
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.startBluetooth();
            }
                break;
            case REQUEST_STARTSCAN:
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.startScan();
            }
                break;
            default:
                break;
        }
    }
}
