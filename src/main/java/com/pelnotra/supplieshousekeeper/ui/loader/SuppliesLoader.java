package com.pelnotra.supplieshousekeeper.ui.loader;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal loading dialog at a time. Call both methods on the main thread.
 */
public class SuppliesLoader {
    private static ProgressDialog dialog;

    /**
     * A null or empty message shows the spinner alone. A dialog still showing is replaced.
     */
    public static void showLoading(Context context, String message) {
        stopLoading(false);
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Closes the dialog if one is showing; otherwise does nothing, so it may be called repeatedly.
     * The flag does not change what happens.
     */
    public static void stopLoading(boolean flag) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
