// Stand-in for the Baidu location SDK class LocationClientOption: the options of a LocationClient.
// Only the address flag changes what the stand-in delivers (province/city are null without it,
// as with the real SDK); the other options have nothing to act on here.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;
    boolean openGps;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Periodic GPS notification: the stand-in only answers start() and requestLocation(). */
    public void setLocationNotify(boolean locationNotify) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** The stand-in's positions are always bd09ll, the only type the app asks for. */
    public void setCoorType(String coorType) {
    }
}
