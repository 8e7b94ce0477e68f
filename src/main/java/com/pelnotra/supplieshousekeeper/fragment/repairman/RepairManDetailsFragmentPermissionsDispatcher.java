/*
 * Gates three fragment actions behind Android runtime permissions: upload needs fine and coarse
 * location, opening the scan page needs the camera, and viewing a photo needs read and write
 * storage. Each check runs the action at once when every permission is held; otherwise it asks the
 * fragment to request them with the action's own code. The fragment forwards its permission result
 * here, and the matching action runs only when all requested permissions were granted; a denial
 * does nothing.
 */
package com.pelnotra.supplieshousekeeper.fragment.repairman;

import permissions.dispatcher.PermissionUtils;

final class RepairManDetailsFragmentPermissionsDispatcher {
  /**
   * Codes 42 to 44 must stay distinct, because onRequestPermissionsResult picks the action to
   * resume by code alone.
   */
  private static final int REQUEST_OPENSCANCODEPAGE = 42;

  private static final String[] PERMISSION_OPENSCANCODEPAGE = new String[] {"android.permission.CAMERA"};

  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 43;

  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_UPLOADREPAIRTASK = 44;

  private static final String[] PERMISSION_UPLOADREPAIRTASK = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private RepairManDetailsFragmentPermissionsDispatcher() {
  }

  static void uploadRepairTaskWithPermissionCheck(RepairManDetailsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_UPLOADREPAIRTASK)) {
      target.uploadRepairTask();
    } else {
        target.requestPermissions(PERMISSION_UPLOADREPAIRTASK, REQUEST_UPLOADREPAIRTASK);
    }
  }

  static void openScanCodePageWithPermissionCheck(RepairManDetailsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_OPENSCANCODEPAGE)) {
      target.openScanCodePage();
    } else {
        target.requestPermissions(PERMISSION_OPENSCANCODEPAGE, REQUEST_OPENSCANCODEPAGE);
    }
  }

  static void startLookImageActivityWithPermissionCheck(RepairManDetailsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
        target.requestPermissions(PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  /**
   * Unknown codes fall through to default and are ignored, so results for the fragment's other
   * requests are left alone.
   */
  static void onRequestPermissionsResult(RepairManDetailsFragment target, int requestCode,
      int[] grantResults) {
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
      case REQUEST_UPLOADREPAIRTASK:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.uploadRepairTask();
        }
        break;
      default:
        break;
    }
  }
}
