package com.pelnotra.supplieshousekeeper;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command: the backend stand-in, then the app from its launcher under
 * Robolectric, signed in as the user given by -Dphone and -Dpassword; prints what the home screen
 * shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Activity home = login(System.getProperty("phone", "13800000005"), System.getProperty("password", PASSWORD));
        System.out.println("== " + home.getClass().getSimpleName());
        System.out.print(screenText(home));
    }
}
