package com.pelnotra.supplieshousekeeper;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The README's start command: the backend stand-in, then the app from its launcher under
 * Robolectric, signed in as the user given by -Dphone and -Dpassword; prints what the home screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // the port of the app's api_host setting
        Backend backend = Backend.start(28080);
        try {
            Activity home = AppTestBase.login(System.getProperty("phone", "13800000005"), System.getProperty("password", AppTestBase.PASSWORD));
            System.out.println("== " + home.getClass().getSimpleName());
            System.out.print(AppTestBase.screenText(home));
        } finally {
            backend.stop();
        }
    }
}
