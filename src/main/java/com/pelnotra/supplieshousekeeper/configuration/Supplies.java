/*
 * Static front door to GlobalConfig. init stores the application context and returns the
 * configurator so the with-methods can be chained, and the getters read typed values back from the
 * shared map.
 */
package com.pelnotra.supplieshousekeeper.configuration;

import android.content.Context;
import android.os.Handler;

public final class Supplies {

    public static GlobalConfig init(Context context) {
        // The application context is kept instead of the one passed in, so an Activity given here
        // is not held for the life of the app.
        getConfigurator().getLatteConfigs().put(GlobalConfigKeys.APPLICATION_CONTEXT,context.getApplicationContext());
        return getConfigurator();
    }

    public static GlobalConfig getConfigurator() {
        return GlobalConfig.getInstance();
    }

    public static Context getApplicationContext(){
        return getConfiguration(GlobalConfigKeys.APPLICATION_CONTEXT);
    }

    /**
     * T is inferred from the assignment target; the value is null if the key was never set.
     */
    public static <T> T getConfiguration(Object key){
        return getConfigurator()
                .getConfiguration(key);
    }

    public static Handler getHandler() {
        return getConfiguration(GlobalConfigKeys.HANDLER);
    }
}
