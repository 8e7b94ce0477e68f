/*
 * Gates showFragment and startLocation behind Android runtime permission checks using
 * PermissionUtils from the PermissionsDispatcher library. Each guarded call runs at once when all
 * its permissions are held; otherwise it requests them under its own request code.
 * onRequestPermissionsResult, forwarded from the activity, matches that code and runs the call
 * only if every result is granted. The showFragment path must remember its index across the
 * dialog, so it stores a pending request in a static field that the result handler grants and then
 * clears.
 */
package com.pelnotra.supplieshousekeeper.activitys.transfer;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class TransferFinishTaskActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWFRAGMENT = 55;

    private static final String[] PERMISSION_SHOWFRAGMENT = new String[] {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Holds at most one waiting showFragment call; a second request made before the result arrives
     * overwrites the first.
     */
    private static GrantableRequest PENDING_SHOWFRAGMENT;

    private TransferFinishTaskActivityPermissionsDispatcher() {
    }

    static void showFragmentWithPermissionCheck(TransferFinishTaskActivity target, int selePosition) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWFRAGMENT)) {
            target.showFragment(selePosition);
        } else {
            // Stores the index in a pending request because the result callback gets back only the
            // request code and the grant results.
            TransferFinishTaskActivityPermissionsDispatcher.PENDING_SHOWFRAGMENT = new TransferFinishTaskActivityPermissionsDispatcher.TransferFinishTaskActivityShowFragmentPermissionRequest(target, selePosition);
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWFRAGMENT, REQUEST_SHOWFRAGMENT);
        }
    }

    private static final int REQUEST_STARTLOCATION = 56;

    /**
     * Location only, without the camera permission that showFragment needs; request code 56 keeps
     * its result apart from code 55.
     */
    private static final String[] PERMISSION_STARTLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    static void startLocationWithPermissionCheck(TransferFinishTaskActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATION)) {
            target.startLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATION, REQUEST_STARTLOCATION);
        }
    }

    static void onRequestPermissionsResult(TransferFinishTaskActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWFRAGMENT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (TransferFinishTaskActivityPermissionsDispatcher.PENDING_SHOWFRAGMENT != null) {
                        TransferFinishTaskActivityPermissionsDispatcher.PENDING_SHOWFRAGMENT.grant();
                    }
                }
                // Cleared whether the permissions were granted or denied, so a denied request is
                // never replayed later.
                TransferFinishTaskActivityPermissionsDispatcher.PENDING_SHOWFRAGMENT = null;
                break;
            case REQUEST_STARTLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLocation();
                }
                break;
            default:
                break;
        }
    }

    private static final class TransferFinishTaskActivityShowFragmentPermissionRequest implements GrantableRequest {
        /**
         * A weak reference, so the pending request does not keep a finished activity alive; if the
         * activity has been collected, proceed and grant do nothing.
         */
        private final WeakReference<TransferFinishTaskActivity> weakTarget;

        private final int selePosition;

        private TransferFinishTaskActivityShowFragmentPermissionRequest(TransferFinishTaskActivity target, int selePosition) {
            this.weakTarget = new WeakReference<TransferFinishTaskActivity>(target);
            this.selePosition = selePosition;
        }

        @Override
        public void proceed() {
            TransferFinishTaskActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWFRAGMENT, REQUEST_SHOWFRAGMENT);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            TransferFinishTaskActivity target = weakTarget.get();
            if (target == null) return;
            target.showFragment(selePosition);
        }
    }
}
