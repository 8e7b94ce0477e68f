/*
 * Reads the display size in pixels from the application context's resources on every call; nothing
 * is cached here.
 */
package com.pelnotra.supplieshousekeeper.util.dimen;

import android.util.DisplayMetrics;

import com.pelnotra.supplieshousekeeper.configuration.Supplies;

/**
 * Screen size in pixels.
 */
public class DimenUtil {

    public static int getScreenWidth() {
        final DisplayMetrics dm = Supplies.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        final DisplayMetrics dm = Supplies.getApplicationContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
