/*
 * Shows a short toast on the application context, so it works without an activity.
 */
package com.pelnotra.supplieshousekeeper.ui.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelnotra.supplieshousekeeper.configuration.Supplies;

/**
 * Short toast on the application context. Calls from other threads are posted to the main thread.
 */
public class ToastTip {
    /**
     * Bound to the main looper once, when the class loads.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        // On the main thread the toast shows at once; from any other thread it shows later, when
        // the posted runnable runs, after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Supplies.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Supplies.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
