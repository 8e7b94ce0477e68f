/*
 * Turns a tap on a DeviceAdapter row into a printer connection. onItemClick posts a task to the
 * Supplies handler. When the task runs, it looks up the Device at the tapped position and passes
 * it to PrintHandler.connectPrint.
 */
package com.pelnotra.supplieshousekeeper.ui.print;

import com.pelnotra.supplieshousekeeper.adapter.DeviceAdapter;
import com.pelnotra.supplieshousekeeper.bean.Device;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.handler.PrintHandler;

import java.util.List;

public class DeviceAdapterItemClick implements DeviceAdapter.ItemClickListener {
    private DeviceAdapter mDeviceAdapter;
    private PrintHandler printHandler;

    public DeviceAdapterItemClick(DeviceAdapter mDeviceAdapter, PrintHandler printHandler) {
        this.mDeviceAdapter = mDeviceAdapter;
        this.printHandler = printHandler;
    }

    @Override
    public void onItemClick(final int position) {
        // The device list is read when the posted task runs, not at the moment of the click.
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                List<Device> deviceList = mDeviceAdapter.getDeviceList();
                // If the adapter has no list, or printHandler is null, the tap does nothing.
                if (null == deviceList) {
                    return;
                }
                Device device = deviceList.get(position);
                if (null != printHandler) {
                    printHandler.connectPrint(device);
                }
            }
        });
    }
}
