/*
 * Checks fine and coarse location permission before CheckFeedBackFragment.commitErrorFeedBack
 * runs. When either is missing, it requests both under request code 4 and runs the commit from the
 * result callback only if verifyPermissions accepts the grant results.
 */
package com.pelnotra.supplieshousekeeper.fragment.check;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class CheckFeedBackFragmentPermissionsDispatcher {
    private static final int REQUEST_COMMITERRORFEEDBACK = 4;
    private static final String[] PERMISSION_COMMITERRORFEEDBACK = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private CheckFeedBackFragmentPermissionsDispatcher() {
    }

    static void commitErrorFeedBackWithPermissionCheck(@NonNull CheckFeedBackFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_COMMITERRORFEEDBACK)) {
            target.commitErrorFeedBack();
        } else {
            target.requestPermissions(PERMISSION_COMMITERRORFEEDBACK, REQUEST_COMMITERRORFEEDBACK);
        }
    }

    static void onRequestPermissionsResult(@NonNull CheckFeedBackFragment target, int requestCode,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            // Results for any other request code are ignored, and a denial simply leaves the
            // feedback unsent.
            case REQUEST_COMMITERRORFEEDBACK:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.commitErrorFeedBack();
            }

            break;
            default:
            break;
        }
    }
}
