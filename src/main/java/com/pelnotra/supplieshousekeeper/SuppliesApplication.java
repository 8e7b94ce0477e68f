package com.pelnotra.supplieshousekeeper;

import android.app.Application;

import com.pelnotra.supplieshousekeeper.configuration.Supplies;

/**
 * Sets up the global configuration before the first screen: the application context and the API
 * host (the setting api_host, with no trailing slash).
 */
public class SuppliesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Supplies.init(this)
                .withApiHost(getString(R.string.api_host));
    }
}
