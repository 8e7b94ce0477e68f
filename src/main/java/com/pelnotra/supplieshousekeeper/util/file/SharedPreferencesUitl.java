package com.pelnotra.supplieshousekeeper.util.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnotra.supplieshousekeeper.configuration.Supplies;

/**
 * Values kept across launches in the "supplies" preferences of the application context.
 */
public class SharedPreferencesUitl {
    private static final String NAME = "supplies";
    private static final String LOGIN_TOKEN = "login_token";

    private static SharedPreferences getPreferences() {
        return Supplies.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The token sent as the Authorization header; "" when none is stored.
     */
    public static String getLoginToken() {
        return getPreferences().getString(LOGIN_TOKEN, "");
    }

    public static void saveLoginToken(String token) {
        getPreferences().edit().putString(LOGIN_TOKEN, token).apply();
    }
}
