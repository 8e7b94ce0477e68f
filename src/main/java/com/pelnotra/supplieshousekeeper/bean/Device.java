package com.pelnotra.supplieshousekeeper.bean;

/**
 * A bluetooth printer in the device list. The status is BluetoothDevice.BOND_NONE (10),
 * BOND_BONDED (12) or 14 when connected; setDeviceConnectStatus and getDeviceStatus share it.
 */
public class Device {
    private String deviceName;
    private String deviceAddress;
    private int deviceStatus;

    public Device(String deviceName, String deviceAddress, int deviceStatus) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceConnectStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
