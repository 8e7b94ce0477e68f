package com.pelnotra.supplieshousekeeper.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth calls made by reflection.
 */
public class ClsUtils {

    /**
     * Starts pairing with the device; true when pairing was started.
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(device);
    }
}
