/*
 * Gates three actions of SendBackExpressTaskActivity behind Android runtime permissions: the
 * camera for opening the scan page, both storage permissions for viewing images, and both location
 * permissions for uploading. Each WithPermissionCheck method runs its action at once if every
 * listed permission is already held. Otherwise it asks the system for them under a request code
 * that belongs to that action alone. The activity must pass its permission callback to
 * onRequestPermissionsResult, which maps the code back to the action and runs it only when the
 * grant results pass verifyPermissions; a denial does nothing.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SendBackExpressTaskActivityPermissionsDispatcher {
    /**
     * The request codes 49, 50 and 51 must stay distinct from each other and from any other
     * request the activity makes, because the callback uses only the code to pick the action to
     * resume.
     */
    private static final int REQUEST_OPENSCANCAMERAPAGE = 49;

    private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 50;

    private static final int REQUEST_UPLOAD = 51;

    private static final String[] PERMISSION_OPENSCANCAMERAPAGE = new String[] {"android.permission.CAMERA"};

    private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_UPLOAD = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private SendBackExpressTaskActivityPermissionsDispatcher() {
    }

    static void startLookImageActivityWithPermissionCheck(SendBackExpressTaskActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
            target.startLookImageActivity();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
        }
    }

    static void uploadWithPermissionCheck(SendBackExpressTaskActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPLOAD)) {
            target.upload();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_UPLOAD, REQUEST_UPLOAD);
        }
    }

    static void openScanCameraPageWithPermissionCheck(SendBackExpressTaskActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENSCANCAMERAPAGE)) {
            target.openScanCameraPage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENSCANCAMERAPAGE, REQUEST_OPENSCANCAMERAPAGE);
        }
    }

    /**
     * The permission names are not needed here because each request code already identifies the
     * action. For example, code 51 with both location results granted calls upload().
     */
    static void onRequestPermissionsResult(SendBackExpressTaskActivity target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENSCANCAMERAPAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openScanCameraPage();
                }
                break;
            case REQUEST_STARTLOOKIMAGEACTIVITY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLookImageActivity();
                }
                break;
            case REQUEST_UPLOAD:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.upload();
                }
                break;
            // Codes this dispatcher did not issue are ignored, so the activity can share the
            // callback with other requests.
            default:
                break;
        }
    }
}
