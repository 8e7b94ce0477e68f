/*
 * Gates four CreateQaTaskActivity actions on runtime permissions: storage for picking a report and
 * for viewing an image, location for creating the report, and camera for scanning. Each check
 * method runs its action at once when every listed permission is held, and otherwise asks the
 * system under its own request code. The activity forwards the answer to
 * onRequestPermissionsResult, which maps the code back and runs the action only if
 * verifyPermissions accepts the grants; a denial does nothing.
 */
package com.pelnotra.supplieshousekeeper.activitys.qa;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CreateQaTaskActivityPermissionsDispatcher {
  /**
   * The request codes must stay distinct, because onRequestPermissionsResult tells the four
   * actions apart by the code alone.
   */
  private static final int REQUEST_CHOOSEREPORT = 5;

  private static final int REQUEST_CREATEREPORT = 6;

  private static final int REQUEST_OPENSCANCAMERAPAGE = 7;

  private static final int REQUEST_STARTLOOKIMAGEACTIVITY = 8;

  private static final String[] PERMISSION_CHOOSEREPORT = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * hasSelfPermissions checks every entry, so both location permissions must be held, not just
   * one.
   */
  private static final String[] PERMISSION_CREATEREPORT = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private static final String[] PERMISSION_OPENSCANCAMERAPAGE = new String[] {"android.permission.CAMERA"};

  /**
   * Same storage pair as picking a report, but under its own request code so the right action
   * resumes after the prompt.
   */
  private static final String[] PERMISSION_STARTLOOKIMAGEACTIVITY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private CreateQaTaskActivityPermissionsDispatcher() {
  }

  static void startLookImageActivityWithPermissionCheck(CreateQaTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY)) {
      target.startLookImageActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOOKIMAGEACTIVITY, REQUEST_STARTLOOKIMAGEACTIVITY);
    }
  }

  static void openScanCameraPageWithPermissionCheck(CreateQaTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENSCANCAMERAPAGE)) {
      target.openScanCameraPage();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENSCANCAMERAPAGE, REQUEST_OPENSCANCAMERAPAGE);
    }
  }

  static void createReportWithPermissionCheck(CreateQaTaskActivity target) {
    // When both location permissions are held, createReport runs at once; otherwise it waits for
    // the user's answer.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CREATEREPORT)) {
      target.createReport();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CREATEREPORT, REQUEST_CREATEREPORT);
    }
  }

  static void chooseReportWithPermissionCheck(CreateQaTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHOOSEREPORT)) {
      target.chooseReport();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHOOSEREPORT, REQUEST_CHOOSEREPORT);
    }
  }

  /**
   * Only grantResults is needed here, since verifyPermissions reads nothing else. Codes not listed
   * below fall to default and are ignored.
   */
  static void onRequestPermissionsResult(CreateQaTaskActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHOOSEREPORT:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.chooseReport();
      }
      break;
      case REQUEST_CREATEREPORT:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.createReport();
      }
      break;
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
      default:
      break;
    }
  }
}
