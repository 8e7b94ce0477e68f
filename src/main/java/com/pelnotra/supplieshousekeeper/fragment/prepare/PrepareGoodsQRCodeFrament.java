/*
 * Shows the boxes behind the code scanned in the host activity and prints that code on a Bluetooth
 * printer. On creation the code is read from PrepareGoodsCurrentTaskActivity, and initAdapter
 * fills scanCodeList, which backs choseAdapter. A code starting with "TP@" is a pallet, so its
 * boxes are fetched over HTTP, parsed on a pool thread and handed back to the UI thread; any other
 * code is a single box entry. Tapping the print area goes through the permission dispatcher to
 * startBluetooth, which registers PrintHandler callbacks and then either prints at once or opens a
 * device popup and searches. Showing the fragment again rebuilds the list for the activity's
 * current code, and onDestroy unregisters the printer callbacks.
 */
package com.pelnotra.supplieshousekeeper.fragment.prepare;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.adapter.DeviceAdapter;
import com.pelnotra.supplieshousekeeper.bean.Device;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.QRcodeFragment;
import com.pelnotra.supplieshousekeeper.handler.PrintHandler;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.popup.PrintBottomMenuePopup;
import com.pelnotra.supplieshousekeeper.ui.print.DeviceAdapterItemClick;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.QRCodeRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.dimen.DimenUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PrepareGoodsQRCodeFrament extends QRcodeFragment {

    private static final String TAG = "PrepareGoodsQRCodeFrament";
    /**
     * Created once by myInitAdapter around scanCodeList itself, so later refreshes only need
     * notifyDataSetChanged after the list is changed in place.
     */
    private QRCodeRecyclerAdapter choseAdapter;
    /**
     * Set by casting mActivity in onCreate, so this fragment can only be hosted by
     * PrepareGoodsCurrentTaskActivity; any other host fails with ClassCastException.
     */
    private PrepareGoodsCurrentTaskActivity prepareGoodsCurrentTaskActivity;
    private RelativeLayout rl_print;

    @Override
    protected void bindView(Bundle savedInstanceState, View view) {
        super.bindView(savedInstanceState, view);
        rl_print = (RelativeLayout) view.findViewById(R.id.rl_print);
        rl_print.setOnClickListener(this);
        setPrintDisplay();
        //隐藏车单信息
        hideCarOrderMessage();
    }

    /**
     * setPrintDisplay 设置打印显示
     *
     * @return void
     */
    private void setPrintDisplay() {
        // In the activity's box-only click mode the whole operate area, print button included, is
        // hidden.
        rl_qr_operate.setVisibility(prepareGoodsCurrentTaskActivity.isClickOnlyBox() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareGoodsCurrentTaskActivity = (PrepareGoodsCurrentTaskActivity) mActivity;
        // The code is loaded before anything else reads qrcodeString; the edit listener reads it
        // only when tapped, so it always sees the latest value.
        setQRCode();
        setOperateClick();
    }

    public void startBluetoothWithCheck() {
        // If all permissions are already held, the dispatcher calls startBluetooth directly;
        // otherwise it requests them, and the answer comes back through onRequestPermissionsResult
        // below.
        PrepareGoodsQRCodeFramentPermissionsDispatcher.startBluetoothWithPermissionCheck(PrepareGoodsQRCodeFrament.this);
    }

    /**
     * Package-private so that the generated dispatcher in the same package can call it once
     * permissions are granted.
     */
    void startBluetooth() {
        openDevicesView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher lets a grant for its own request code resume the print flow
        // through startBluetooth.
        PrepareGoodsQRCodeFramentPermissionsDispatcher.onRequestPermissionsResult(PrepareGoodsQRCodeFrament.this,
                requestCode, grantResults);
    }

    private DeviceAdapter mDeviceAdapter;
    private PrintBottomMenuePopup bottomMenuePopup;
    /**
     * Null until the first initPrintDevice and again after onDestroy; mDeviceAdapter is created
     * together with it and reused afterwards.
     */
    private PrintHandler printHandler;

    /**
     * 描述：打印相关
     */
    public void initPrintDevice() {
        // Only the first call creates the handler and adapter, but the two listeners below are set
        // again on every call, replacing the previous ones.
        if (printHandler == null) {
            printHandler = PrintHandler.getInstance(Supplies.getApplicationContext());
            mDeviceAdapter = new DeviceAdapter(new ArrayList<>());
            mDeviceAdapter.setOnItemClickListener(new DeviceAdapterItemClick(mDeviceAdapter, printHandler));
        }
        //设置蓝牙设备搜索监听
        printHandler.setIDeviceSearch(new PrintHandler.IDeviceSearch() {
            @Override
            public void searchSuccess(List<Device> devices) {
                mDeviceAdapter.addNewDeviceList(devices);
                //如果dialog打开，根据设备数量设置空UI显示
                if (null != bottomMenuePopup && bottomMenuePopup.isShowing()) {
                    // The empty view is shown only when the search found nothing, e.g. 0 devices
                    // gives true and 2 devices gives false.
                    bottomMenuePopup.setEmptyviewDisplay(devices.size() > 0 ? false : true);
                }
            }

            @Override
            public void searchFail() {
                //搜索失败显示空UI
                if (null != bottomMenuePopup && bottomMenuePopup.isShowing()) {
                    bottomMenuePopup.setEmptyviewDisplay(true);
                }
            }
        });
        //设置打印机状态接口
        printHandler.setIDeviceState(new PrintHandler.IDeviceState() {
            @Override
            public void connectSuccess(List<Device> devices) {
                mDeviceAdapter.addNewDeviceList(devices);
                //连接成功后，延时调用打印
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastTip.show("连接成功");
                        if (printHandler != null && !StringUtils.isEmpty(qrcodeString)) {
                            printHandler.startPrint(qrcodeString);
                            if (null != bottomMenuePopup && bottomMenuePopup.isShowing()) {
                                bottomMenuePopup.dismiss();
                            }
                        }
                    }
                }, 300);
            }

            @Override
            public void disConnect() {
                //设备断开连接，需要重新立即搜索蓝牙打印
                if (null != bottomMenuePopup && bottomMenuePopup.isShowing()) {
                    bottomMenuePopup.setEmptyviewDisplay(true);
                    if (null != printHandler) {
                        printHandler.findPrint();
                    }
                } else {
                    ToastTip.show("已于打印机断开连接，请重新连接。");
                }
            }

            @Override
            public void connectFail(List<Device> devices) {
                mDeviceAdapter.addNewDeviceList(devices);
            }

            @Override
            public void findDevice() {
                //显示加载进度条
                if (null != bottomMenuePopup && bottomMenuePopup.isShowing()) {
                    bottomMenuePopup.showProgressBar();
                }
            }

            @Override
            public void pair(boolean pairSuccess, List<Device> devices) {
                if (pairSuccess) {
                    mDeviceAdapter.addNewDeviceList(devices);
                } else {
                    ToastTip.show("蓝牙打印机配对失败，请重新点击尝试配对。");
                }
            }
        });
        //开启蓝牙
        if (!printHandler.isOpenBluetooth()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1);
            return;
        }//已连接则打印，否则搜索打印机
        if (null != printHandler) {
            // When a printer is already connected the code is printed directly; otherwise a search
            // starts, and its results arrive through the listeners above.
            if (printHandler.isConnectSuccess()) {
                //发送打印请求
                if (!StringUtils.isEmpty(qrcodeString)) {
                    printHandler.startPrint(qrcodeString);
                }
            } else {
                printHandler.findPrint();
            }
        }
    }

    private void openDevicesView() {
        // initPrintDevice has already printed or started a search, so the popup is only needed
        // when no printer is connected.
        initPrintDevice();
        if (printHandler.isConnectSuccess()) {
            return;
        }
        // Clearing first and then adding the handler's known printers keeps the list from
        // repeating entries each time the popup is opened.
        mDeviceAdapter.clearDeviceList();
        List<Device> printDeviceList = printHandler.getPrintDeviceList();
        mDeviceAdapter.addNewDeviceList(printDeviceList);
        // A new popup is built on every opening around the shared mDeviceAdapter, and the field is
        // replaced so the callbacks above act on the current popup.
        bottomMenuePopup = new PrintBottomMenuePopup(mActivity,
                mDeviceAdapter);
        // Tapping the empty view hides it and starts a new search; the results come back through
        // searchSuccess or searchFail.
        bottomMenuePopup.setOnEmptyClick(new PrintBottomMenuePopup.OnEmptyClick() {
            //点击搜索UI
            @Override
            public void emptyClick() {
                if (null != printHandler) {
                    if (null != bottomMenuePopup && bottomMenuePopup.isShowing()) {
                        bottomMenuePopup.setEmptyviewDisplay(false);
                    }
                    printHandler.findPrint();
                }
            }
        });
        //显示加载进度条
        bottomMenuePopup.showProgressBar();
        // The popup is centred in ll_qrcode_container, with a vertical offset of the screen height
        // minus 311 dp converted to pixels.
        bottomMenuePopup
                .showAtLocation(ll_qrcode_container, Gravity.CENTER,
                        0,
                        DimenUtil.getScreenHeight() - DisplayUtil.dip2px(Supplies.getApplicationContext(), 311));
        // Only when known printers were listed is the empty view hidden right away; otherwise it
        // is left to the search callbacks.
        if (printDeviceList.size() > 0) {
            //如果dialog打开，并且空UI显示，则隐藏空UI
            if (null != bottomMenuePopup && bottomMenuePopup.isShowing()) {
                bottomMenuePopup.setEmptyviewDisplay(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_print) {
            //开启蓝牙检测
            startBluetoothWithCheck();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // PrintHandler is obtained from getInstance with the application context and may outlive
        // this fragment, so both listeners are removed so its callbacks no longer reach a
        // destroyed fragment.
        if(printHandler != null) {
            printHandler.setIDeviceState(null);
            printHandler.setIDeviceSearch(null);
            printHandler = null;
        }
        LoggerUtil.e(TAG, "onDestroy");
    }

    /**
     * getPalletBoxData 获取托盘下的箱子
     *
     * @return void
     */
    private void getPalletBoxData() {
        // GETs the boxes of the pallet in qrcodeString. On an error or failure the adapter is
        // refreshed with the list as it is.
        final String requestedCode = qrcodeString;
        // requestedCode keeps the code this request was made for, so that a late response is
        // dropped if the fragment has since switched to another code; owner ties the request to
        // this fragment.
        HttpClient.builder()
                .params("palletCode", qrcodeString)
                .url("/stock/getPalletInfo")
                .owner(PrepareGoodsQRCodeFrament.this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestEnd() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject msg) {
                        // The server's "msg" text is shown, and the list is redrawn with its
                        // current contents.
                        ToastTip.show(msg.getString("msg"));
                        myInitAdapter();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取托盘信息失败");
                        myInitAdapter();
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        //数据请求成功
                        BaseActivity.threadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                //在后台线程解析数据
                                JSONArray dataArray = JSON.parseObject(response).getJSONArray("data");
                                int dataArraySize = dataArray.size();
                                final ArrayList<MultipleItemEntity> boxList = new ArrayList<>();
                                //根据箱子状态，判断已扫描的数据有哪些
                                for (int i = 0; i < dataArraySize; i++) {
                                    JSONObject dataJSONObject = dataArray.getJSONObject(i);
                                    //箱码
                                    String boxCode = dataJSONObject.getString("boxCode");
                                    //托盘
                                    String palletCode = dataJSONObject.getString("palletCode");
                                    //任务ID
                                    String stockUpTaskId = dataJSONObject.getString("stockUpTaskId");
                                    //保存任务ID
                                    prepareGoodsCurrentTaskActivity.setPalletTaskId(stockUpTaskId);
                                    //箱子状态
                                    int boxStatus = dataArray.getJSONObject(i).getIntValue("boxStatus");
                                    //箱子ID
                                    String boxId = dataJSONObject.getString("id");
                                    MultipleItemEntity multipleItemEntity =
                                            MultipleItemEntity
                                                    .builder()
                                                    .setField(MultipleFields.ITEM_TYPE, ItemType.QRCODE_CANCHOOSE)
                                                    .setField(MultipleFields.TEXT, boxCode)
                                                    .setField(MultipleFields.CHECK, boxStatus)
                                                    .setField(MultipleFields.ID, boxId)
                                                    .build();
                                    // Each box is collected here and moved into the shown list
                                    // on the UI thread.
                                    boxList.add(multipleItemEntity);
                                }
                                //更新UI需要在UI线程
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A response for an older code is dropped, e.g. one that
                                        // arrives after the fragment was reshown with a new code.
                                        if (!StringUtils.equals(requestedCode, qrcodeString)) {
                                            return;
                                        }
                                        // The list is refilled in place rather than replaced,
                                        // because choseAdapter holds this same instance.
                                        scanCodeList.clear();
                                        scanCodeList.addAll(boxList);
                                        myInitAdapter();
                                    }
                                });
                            }
                        });
                    }
                })
                .build()
                .send(HttpMethod.GET);
    }

    /**
     * Shared backing list of the adapter; it is cleared in onHiddenChanged and changed only in
     * initAdapter and the runnable posted to the UI thread.
     */
    private ArrayList<MultipleItemEntity> scanCodeList = new ArrayList<>();

    @Override
    protected void initAdapter() {
        //判断类型
        if (StringUtils.startsWith(qrcodeString, "TP@")) {
            //码盘
            ((PrepareGoodsCurrentTaskActivity) mActivity).setTopBarTitle("完成码盘");
            //设置编辑图标显示
            prepareGoodsCurrentTaskActivity.setEditIconDisplay(true);
            //获取托盘信息
            getPalletBoxData();
        } else {
            //箱码
            ((PrepareGoodsCurrentTaskActivity) mActivity).setTopBarTitle("箱子详情");
            // For a single box the edit icon is hidden, so the code cannot be changed from here.
            prepareGoodsCurrentTaskActivity.setEditIconDisplay(false);
            MultipleItemEntity multipleItemEntity =
                    MultipleItemEntity
                            .builder()
                            .setField(MultipleFields.ITEM_TYPE, ItemType.QRCODE_CANCHOOSE)
                            .setField(MultipleFields.TEXT, qrcodeString)
                            .build();
            // The box is appended, so callers must clear scanCodeList first; onHiddenChanged does
            // this before calling initAdapter.
            scanCodeList.add(multipleItemEntity);
            myInitAdapter();
        }
    }

    private void myInitAdapter() {
        // The adapter is created and attached only once; after that the same list is simply
        // redrawn.
        if (choseAdapter != null) {
            choseAdapter.notifyDataSetChanged();
        } else {
            // recyclerview，设置适配器
            choseAdapter = new QRCodeRecyclerAdapter(scanCodeList);
            rv_fragment_qrcode.setAdapter(choseAdapter);
        }
        // The count reflects the current list, e.g. 3 entries give "共3箱货".
        tv_boxnum.setText("共" + scanCodeList.size() + "箱货");
    }

    private void setOperateClick() {
        //修改扫描码
        ((PrepareGoodsCurrentTaskActivity) mActivity).iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到输入框码
                showFragment(PrepareFragmentType.PREPARE_SCAN_CODE, qrcodeString);
            }
        });
    }

    private void setQRCode() {
        // Later reads such as printing, the request and the type check all use this copy of the
        // activity's code.
        qrcodeString = prepareGoodsCurrentTaskActivity.getQrcode();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, the code is reloaded and the list is cleared before rebuilding; for a
        // pallet the list stays empty until the response arrives.
        if (!hidden) {
            //fragment重新显示
            setQRCode();
            scanCodeList.clear();
            initAdapter();
            setOperateClick();
            setPrintDisplay();
        }
        super.onHiddenChanged(hidden);
    }
}
