/*
 * Two driver type codes: DRIVERSCAN is 1, DRIVERQRCODE is 2.
 */
package com.pelnotra.supplieshousekeeper.fragment.driver;

public interface DriverFragmentType {
    public static final int DRIVERSCAN = 1;
    public static final int DRIVERQRCODE = 2;

}
