/*
 * Wraps three fragment actions in runtime permission checks: camera before scanning, storage read
 * and write before viewing a photo, and fine and coarse location before uploading. If all of an
 * action's permissions are held, the action runs at once. Otherwise the fragment's own
 * requestPermissions is called with that action's request code, and the answer comes back through
 * the fragment's onRequestPermissionsResult to this class. A denial does nothing further. The
 * actions are package-private fragment methods so this class can call them.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class InstallDetailsFragmentPermissionsDispatcher {
  /**
   * Request codes 23 to 25 pair each action with its result; 1001 is used separately for the
   * scanner activity.
   */
  private static final int REQUEST_OPENSCANCODEPAGE = 23;

  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 24;

  private static final int REQUEST_UPLOADINSTALLTASK = 25;

  private static final String[] PERMISSION_OPENSCANCODEPAGE = new String[]{"android.permission.CAMERA"};

  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_UPLOADINSTALLTASK = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private InstallDetailsFragmentPermissionsDispatcher() {
  }

  static void uploadInstallTaskWithPermissionCheck(@NonNull InstallDetailsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_UPLOADINSTALLTASK)) {
      target.uploadInstallTask();
    } else {
      target.requestPermissions(PERMISSION_UPLOADINSTALLTASK, REQUEST_UPLOADINSTALLTASK);
    }
  }

  static void openScanCodePageWithPermissionCheck(@NonNull InstallDetailsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_OPENSCANCODEPAGE)) {
      target.openScanCodePage();
    } else {
      target.requestPermissions(PERMISSION_OPENSCANCODEPAGE, REQUEST_OPENSCANCODEPAGE);
    }
  }

  static void startLookImageActivityWithPermissionCheck(@NonNull InstallDetailsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
      target.requestPermissions(PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  /**
   * Reruns the matching action only when PermissionUtils.verifyPermissions finds every result
   * granted; unknown codes are ignored.
   */
  static void onRequestPermissionsResult(@NonNull InstallDetailsFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENSCANCODEPAGE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openScanCodePage();
        }
        break;
      case REQUEST_STARTLOOKIMAGEACTIVITY:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startLookImageActivity();
        }
        break;
      case REQUEST_UPLOADINSTALLTASK:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.uploadInstallTask();
        }
        break;
      default:
        break;
    }
  }
}
