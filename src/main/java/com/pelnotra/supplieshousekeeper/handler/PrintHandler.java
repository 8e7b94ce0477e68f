/*
 * Finds Bluetooth printers by discovery, pairs and opens one through JCAPI, and prints a single
 * QR-code label on it. The handler is a singleton: the constructor registers two broadcast
 * receivers and starts a search. Discovery broadcasts fill mDeviceList and mDeviceAddressList,
 * which connectPrint and the ACL broadcasts then update in place, and listener callbacks are
 * mostly posted to the Supplies handler. findPrint retries every 10 s until a found broadcast sets
 * isFindSuccess or a fourth round reports failure. startPrint works only after connectPrint has
 * opened a B3S printer, and closePrintHandler unregisters everything and drops the singleton so
 * the next getInstance builds a fresh handler.
 */
package com.pelnotra.supplieshousekeeper.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gengcon.www.jcapi.api.JCAPI;
import com.pelnotra.supplieshousekeeper.bean.Device;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.ClsUtils;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @Des 蓝牙打印机实现（单例）
 * <p>
 * 重要方法描述：
 * 1. isOpenBluetooth  判断蓝牙是否打开
 * 2. findPrint        打开蓝牙后，进行搜索打印机，未搜索到时会延时重试，最多三次
 * 3. connectPrint     蓝牙打印机配对与连接
 * 4. closePrintHandler 关闭打印机，注销广播并释放资源
 */
public class PrintHandler implements JCAPI.CallBack {

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built handler;
     * closePrintHandler sets it back to null.
     */
    private static volatile PrintHandler printHandler;
    private final IntentFilter mFilter;
    private final static String TAG = "PrintHandler";
    private static final String B3S = "B3S";
    /**
     * Delay in milliseconds (10,000) between the search rounds that findPrint schedules for
     * itself.
     */
    private static final long TIMEOUT = 10 * 1000;

    /**
     * Kept for registering and unregistering the receivers; closePrintHandler unregisters on this
     * same context and then clears it.
     */
    private Context context;

    private IDeviceState iDeviceState;
    private IDeviceSearch iDeviceSearch;

    private JCAPI mJCAPI;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothReceiver bluetoothReceiver;
    private BluetoothListenerReceiver bluetoothListenerReceiver;
    /**
     * Set to true only by the runnable that connectPrint posts after a successful open. It is
     * cleared on an ACL disconnect or when the adapter turns off, and it gates startPrint.
     */
    private boolean isConnectSuccess = false;
    /**
     * Holds discovered printers in discovery order and is passed live to every callback and to
     * getPrintDeviceList, so callers see later edits. It grows together with mDeviceAddressList,
     * which dedupes by address, and both are cleared together.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    private List<String> mDeviceAddressList = new ArrayList<>();
    /**
     * Index in mDeviceList of the device last opened, or -1 when none, so connectPrint can put
     * that item back to BOND_BONDED.
     */
    private int mLastConnectSuccessItemPosition;
    /**
     * Static and set only by connectPrint; startPrint prints only when it equals
     * B3S_CONNECTED_TYPE.
     */
    private static int mConnectPrinterType = -1;
    private static final int DISCONNECTED_TYPE = -1;
    private static final int B3S_CONNECTED_TYPE = 2;

    /**
     * Reset to 0 when a printer is found or after searchFail is reported.
     */
    private int connectNum = 0;                             // 搜索打印机的次数，从0开始

    /**
     * Cleared at the start of each findPrint and set by the runnable posted on discovery; the
     * retry runnable reads it under the PrintHandler.class lock.
     */
    private boolean isFindSuccess = false;                  // 是否搜索到了打印机

    /**
     * The receivers must exist before registReceiver runs, and the listener fields are still null
     * here, so the final findPrint only starts discovery and schedules no retry.
     */
    private PrintHandler(Context context) {
        this.context = context;
        // 实例化 API
        mJCAPI = JCAPI.getInstance(this.context, this);
        // 获取蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 注册 Receiver 用于获取搜索到的设备
        mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);        //连接成功
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        bluetoothReceiver = new BluetoothReceiver();
        bluetoothListenerReceiver = new BluetoothListenerReceiver();

        /*注册广播*/
        registReceiver();

        mLastConnectSuccessItemPosition = -1;

        findPrint();                                // 初始化搜索打印机
    }

    /**
     * Reflects only connections made through connectPrint, not ACL broadcasts.
     */
    public boolean isConnectSuccess() {
        return isConnectSuccess;
    }

    public List<Device> getPrintDeviceList() {
        return mDeviceList;
    }

    // 使用单例模式
    public static PrintHandler getInstance(Context context) {
        // Double-checked locking: only the first caller's context is kept, and later calls ignore
        // their argument.
        if (printHandler == null) {
            synchronized (PrintHandler.class) {
                if (printHandler == null) {
                    printHandler = new PrintHandler(context);
                }
            }
        }
        return printHandler;
    }

    /*关闭所有的打印机*/
    public void closePrintHandler() {
        // Nulling each receiver after unregistering keeps a second close from unregistering the
        // same receiver again.
        if (bluetoothReceiver != null) {
            context.unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        if (bluetoothListenerReceiver != null) {
            context.unregisterReceiver(bluetoothListenerReceiver);
            bluetoothListenerReceiver = null;
        }
        // The printer connection is closed before the reflective clear of JCAPI's field.
        mJCAPI.close();
        Class<?> clz = mJCAPI.getClass();
        if (clz != null) {
            try {
                // 通过反射清空 JCAPI 内部持有的实例
                Field mJCAPI = clz.getDeclaredField("api");
                mJCAPI.setAccessible(true);
                mJCAPI.set("api", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing the singleton makes the next getInstance re-register the receivers and start a
        // new search.
        printHandler = null;
        context = null;
    }

    /*蓝牙未连接，则先进行搜索打印机*/
    public final void findPrint() {
        // Reset before anything else, so only a device found after this call can stop the retry
        // chain.
        isFindSuccess = false;
        if (mBluetoothAdapter == null)
            return;
        //蓝牙已经打开开始搜索打印机
        if (mBluetoothAdapter.isEnabled()) {
            // Trace with listeners set: the calls at 0 s, 10 s and 20 s make the count 1, 2 and 3
            // and each schedules a retry. The call at 30 s makes it 4, reports searchFail and
            // resets it to 0. Discovery still starts in every round.
            connectNum++;

            mLastConnectSuccessItemPosition = -1;

            // Retries and failure reporting only happen when an IDeviceState is set; without one,
            // each call just starts discovery.
            if (iDeviceState != null) {
                iDeviceState.findDevice();

                // 如果超过了三次搜索打印机的机会则打印机查找失败
                if (connectNum <= 3) {
                    synchronized (PrintHandler.class) {


                        // 如果没有搜索打印机成功
                        if (!isFindSuccess) {
                            // The runnable checks isFindSuccess again when it fires, so a printer
                            // found within the 10 s stops the chain.
                            Supplies.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    synchronized (PrintHandler.class) {
                                        // 如果没有搜索打印机成功，递归进行搜索
                                        if (!isFindSuccess) {
                                            LoggerUtil.e(TAG, "尝试打印：" + connectNum);
                                            findPrint();
                                        }
                                    }
                                }
                            }, TIMEOUT);
                        }
                    }
                } else {
                    // The counter is reset only when an IDeviceSearch is set; otherwise it stays
                    // above 3 and later rounds reach this branch again without scheduling a retry.
                    if (iDeviceSearch != null) {
                        iDeviceSearch.searchFail();
                        // 搜索失败后，进行重置，重置搜寻打印机次数
                        connectNum = 0;
                    }
                }
            }

            // Found devices arrive through BluetoothReceiver's ACTION_FOUND branch.
            mBluetoothAdapter.startDiscovery();
            LoggerUtil.e(TAG, "已经开始搜索打印：" + connectNum);
        }
    }

    /*判断系统蓝牙是否打开*/
    public boolean isOpenBluetooth() {
        // A null adapter means the device has no Bluetooth, which is reported as off.
        if (mBluetoothAdapter == null)
            return false;
        return mBluetoothAdapter.isEnabled();
    }


    /*注册广播*/
    private final void registReceiver() {
        // bluetoothReceiver gets discovery, ACL and state broadcasts, while
        // bluetoothListenerReceiver gets only adapter state changes.
        context.registerReceiver(bluetoothReceiver, mFilter);
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothListenerReceiver, intent);
    }

    public void setIDeviceState(IDeviceState device) {
        iDeviceState = device;
    }

    public void setIDeviceSearch(IDeviceSearch search) {
        iDeviceSearch = search;
    }

    //接口回调
    public interface IDeviceState {
        void connectSuccess(List<Device> devs);

        void connectFail(List<Device> devs);

        void disConnect();

        void pair(boolean isSuccess, List<Device> devs);

        /**
         * Called at the start of each findPrint round while the adapter is enabled.
         */
        void findDevice();
    }

    public interface IDeviceSearch {
        /**
         * Called with the whole list each time a new printer is added.
         */
        void searchSuccess(List<Device> devs);

        void searchFail();
    }

    /**
     * These JCAPI callbacks do nothing; connection state comes from connectPrint's return value
     * and ACL broadcasts instead.
     */
    @Override
    public void onAbnormalResponse(int code) {

    }

    @Override
    public void onConnectSuccess() {
    }

    @Override
    public void onConnectFail() {
        if (iDeviceState != null) {
            iDeviceState.connectFail(mDeviceList);
        }
    }


    @Override
    public void electricityChange(int power) {

    }

    @Override
    public void disConnect() {

    }

    /**
     * 打印标签，会进行判断是否连接，如果没有连接，则进行搜索打印机
     *
     * @param qrcodeCode 二维码code
     */
    public final void startPrint(String qrcodeCode) {
        // When not connected, the label is not queued: a search starts and the caller must call
        // startPrint again once connected.
        if (!isConnectSuccess) {
            findPrint();
            return;
        }

        // connectPrint sets B3S_CONNECTED_TYPE after a successful open.
        if (mConnectPrinterType == B3S_CONNECTED_TYPE) {
            // Arguments are handed to JCAPI as they stand; one page with a single QR code is
            // drawn, endJob runs whether or not commitJob succeeds, and the toast appears only on
            // success.
            mJCAPI.startJob(50, 30, 0, 1);
            mJCAPI.startPage();
            mJCAPI.drawQrCode(qrcodeCode, 12, 2, 22, 0);
            mJCAPI.endPage();
            if (mJCAPI.commitJob(1)) {                 //打印数量1
                ToastTip.show("打印成功");
            }
            mJCAPI.endJob();
        }
    }


    //连接设备
    public final void connectPrint(Device device) {
        // A null device is ignored without any callback.
        if (device == null) {
            return;
        }
        String name = device.getDeviceName();
        String address = device.getDeviceAddress();
        // Uses a fresh default adapter rather than mBluetoothAdapter to resolve the address.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
        // Read once, so a device bonded in this call does not reach the connect branch below; the
        // caller must call connectPrint again after the pair callback.
        int status = device.getDeviceStatus();
        //先配对
        if (status == BluetoothDevice.BOND_NONE) {
            try {
                // An exception from ClsUtils is only printed, and no pair callback is posted then.
                boolean bond = ClsUtils.createBond(bluetoothDevice
                        .getClass(), bluetoothDevice);
                if (bond) {
                    // 配对成功
                    Supplies.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the list item changes to BOND_BONDED; it does not open the
                            // printer.
                            device.setDeviceConnectStatus(BluetoothDevice.BOND_BONDED);
                            if (iDeviceState != null) {
                                iDeviceState.pair(true, mDeviceList);
                            }
                        }
                    });
                } else {
                    Supplies.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (iDeviceState != null) {
                                iDeviceState.pair(false, mDeviceList);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /*已配对的 B3S 打印机才进行连接*/
        if (status == BluetoothDevice.BOND_BONDED && name.startsWith(B3S)) {
            LoggerUtil.e(TAG, "连接开始时间: " + System.currentTimeMillis());
            /*连接蓝牙*/
            boolean isOpen = mJCAPI.openPrinterByAddress(address);
            LoggerUtil.e(TAG, "连接结束时间: " + System.currentTimeMillis());
            if (isOpen) {
                // 上一次连接成功的设备恢复为已配对状态
                if (mLastConnectSuccessItemPosition != -1) {
                    mDeviceList.get(mLastConnectSuccessItemPosition)
                            .setDeviceConnectStatus(BluetoothDevice.BOND_BONDED);
                }
                LoggerUtil.e(TAG, "链接成功");
                // 14 is the same value the ACL_CONNECTED branch sets and that the ACL_DISCONNECTED
                // branch treats as neither bonded nor unbonded.
                device.setDeviceConnectStatus(14);
                // Becomes -1 when indexOf finds no matching item, and then no earlier item is
                // reset on the next success.
                mLastConnectSuccessItemPosition = mDeviceList.indexOf(device);
                mConnectPrinterType = B3S_CONNECTED_TYPE;

                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceState != null) {
                            iDeviceState.connectSuccess(mDeviceList);
                            // Set only when an IDeviceState is present, so without a listener
                            // startPrint keeps treating the printer as not connected.
                            isConnectSuccess = true;
                        }
                    }
                });
            } else {
                LoggerUtil.e(TAG, "链接失败");
                // 连接失败
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (iDeviceState != null) {
                            iDeviceState.connectFail(mDeviceList);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles ACTION_FOUND and the two ACL actions; the ACTION_STATE_CHANGED that its filter also
     * matches takes no branch here.
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerUtil.e(TAG, "收到蓝牙广播");
            String action = intent.getAction();
            // 发现蓝牙设备
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceAddress = device.getAddress();
                String deviceName = device.getName();

                // 是否为打印机设备: the imaging major class (0x0600) with its printer bit (0x0080);
                // the SDK names no constant for it.
                boolean isPrintDevice = device.getBluetoothClass().getDeviceClass() == 0x0680;

                // Skips addresses already listed, devices with no name and devices whose class is
                // not the printer class.
                if (!mDeviceAddressList.contains(deviceAddress)
                        && (deviceName != null) && isPrintDevice) {
                    mDeviceAddressList.add(deviceAddress);
                    Device device1 = null;
                    // Bonded devices are listed as BOND_BONDED and every other bond state,
                    // including bonding in progress, as BOND_NONE.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        device1 = new Device(device.getName(), deviceAddress,
                                BluetoothDevice.BOND_BONDED);
                    } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        device1 = new Device(device.getName(), deviceAddress,
                                BluetoothDevice.BOND_NONE);
                    }
                    mDeviceList.add(device1);

                    // Only with an IDeviceSearch set does this stop the retries; without one
                    // isFindSuccess stays false and findPrint keeps scheduling rounds.
                    Supplies.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (PrintHandler.class) {
                                if (iDeviceSearch != null) {
                                    isFindSuccess = true;

                                    connectNum = 0;

                                    LoggerUtil.e(TAG, "搜索成功：" + connectNum);
                                    iDeviceSearch.searchSuccess(mDeviceList);
                                }
                            }
                        }
                    });
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                //设备连接状态改变的广播
                LoggerUtil.e(TAG, "ACTION_ACL_CONNECTED");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceAddress = device.getAddress();
                // Only devices found by discovery are tracked. The marker and the callback are
                // applied once per connection, and the loop stops at the first address match.
                if (mDeviceAddressList.contains(deviceAddress)) {
                    for (final Device item : mDeviceList) {
                        if (item.getDeviceAddress().equals(deviceAddress)) {
                            if (item.getDeviceStatus() != 14) {
                                item.setDeviceConnectStatus(14);
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (iDeviceState != null) {
                                            iDeviceState.connectSuccess(mDeviceList);
                                        }
                                    }
                                });
                            }
                            return;
                        }
                    }
                } else {
                    return;
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                LoggerUtil.e(TAG, "ACTION_ACL_DISCONNECTED");
                final BluetoothDevice device = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                String deviceAddress = device.getAddress();
                if (mDeviceAddressList.contains(deviceAddress)) {
                    for (final Device item : mDeviceList) {
                        if (item.getDeviceAddress().equals(deviceAddress)) {
                            // Only an item carrying the connected marker is handled; its status is
                            // restored from the device's current bond state.
                            if (item.getDeviceStatus() != BluetoothDevice.BOND_BONDED
                                    && item.getDeviceStatus() != BluetoothDevice.BOND_NONE) {
                                // 连接断开，恢复为配对状态
                                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    item.setDeviceConnectStatus(BluetoothDevice.BOND_BONDED);
                                } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                                    item.setDeviceConnectStatus(BluetoothDevice.BOND_NONE);
                                }
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both lists are emptied, so the printer must be found
                                        // again through findPrint before connectPrint can use it.
                                        mDeviceAddressList.clear();
                                        mDeviceList.clear();
                                        mLastConnectSuccessItemPosition = -1;
                                        isConnectSuccess = false;
                                        if (iDeviceState != null) {
                                            iDeviceState.disConnect();
                                        }
                                    }
                                });
                            }
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Tracks adapter power: turning on restarts the search, and turning off drops the device lists
     * and the connected flag.
     */
    private final class BluetoothListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra defaults to 0, which matches no case below.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            LoggerUtil.e(TAG, "onReceive---------蓝牙已经关闭");
                            // disConnect is called directly on the receiver thread here, not
                            // posted to the Supplies handler.
                            isConnectSuccess = false;
                            mDeviceList.clear();
                            mDeviceAddressList.clear();
                            if (iDeviceState != null) {
                                iDeviceState.disConnect();
                            }
                            break;

                        case BluetoothAdapter.STATE_TURNING_ON:
                            LoggerUtil.e(TAG, "onReceive---------蓝牙正在打开中");
                            break;

                        case BluetoothAdapter.STATE_ON:
                            LoggerUtil.e(TAG, "onReceive---------蓝牙已经打开");
                            // connectNum is not reset here, so the round count carries on from
                            // earlier searches.
                            findPrint();
                            break;

                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // Only the flag is cleared while turning off; the lists are emptied
                            // when STATE_OFF arrives.
                            isConnectSuccess = false;
                            LoggerUtil.e(TAG, "onReceive---------蓝牙正在关闭中");
                 
                            break;
                    }
                    break;
            }
        }
    }

}
