/*
 * Shows the detail screen for one QR code passed in the intent, either a single box code or a
 * pallet code, and draws that code as a QR image. For a pallet, it fetches the boxes on that
 * pallet over HTTP, parses the JSON on a worker thread and posts the rows back to the main thread
 * for the list. The print button goes through openDevicesView and initPrintDevice. These create
 * the PrintHandler and device adapter the first time, register search and connection callbacks,
 * and either print qrCode at once or show a bottom popup of Bluetooth devices. onDestroy clears
 * those callbacks and drops the handler reference.
 */
package com.pelnotra.supplieshousekeeper.activitys.prepare;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.adapter.DeviceAdapter;
import com.pelnotra.supplieshousekeeper.bean.Device;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PrepareQRMainActivity extends BaseActivity {
    private LinearLayout ll_qrcode_container;
    private TextView tv_title;
    private RelativeLayout rl_back, rl_print, rl_qr_operate;
    private TextView tv_boxnum;//箱子数量
    private RecyclerView rv_boxcode;//箱码集合
    private ImageView iv_qrcode;
    /**
     * Backing list given to boxAdapter in onCreate; it is changed in place and then
     * notifyDataSetChanged is called, so assigning a new list here would cut it off from the
     * adapter.
     */
    private ArrayList<MultipleItemEntity> scanCodeList = new ArrayList<>();
    private QRCodeRecyclerAdapter boxAdapter;

    private PrintHandler printHandler;
    /**
     * Set in getData from the "QRCode" extra and read later by the print paths; while it is empty,
     * no print is started.
     */
    private String qrCode;//托盘码或箱码
    private PrintBottomMenuePopup bottomMenuePopup;//底部打印设备列表框
    private DeviceAdapter mDeviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_qr);
        ll_qrcode_container = findViewById(R.id.ll_qrcode_container);
        // INVISIBLE hides the operate text but keeps its space in the title bar layout.
        findViewById(R.id.tv_operate).setVisibility(View.INVISIBLE);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        rl_print = findViewById(R.id.rl_print);
        rl_print.setOnClickListener(this);
        tv_boxnum = findViewById(R.id.tv_boxnum);
        rv_boxcode = findViewById(R.id.rv_boxcode);
        rl_qr_operate = findViewById(R.id.rl_qr_operate);
        rv_boxcode.setLayoutManager(new LinearLayoutManager(this));
        boxAdapter = new QRCodeRecyclerAdapter(scanCodeList);
        rv_boxcode.setAdapter(boxAdapter);
        // Must run after boxAdapter is created, because the box branch of getData adds to
        // scanCodeList and notifies the adapter.
        getData();
    }

    private void openDevicesView() {
        initPrintDevice();
        // If a printer is already connected, initPrintDevice has just started printing, so the
        // popup is not built.
        if (printHandler.isConnectSuccess()) return;
        mDeviceAdapter.clearDeviceList();
        List<Device> printDeviceList = printHandler.getPrintDeviceList();
        // Seeds the popup with the devices the handler already knows; later search results arrive
        // through the IDeviceSearch callback.
        mDeviceAdapter.addNewDeviceList(printDeviceList);
        bottomMenuePopup = new PrintBottomMenuePopup(this, mDeviceAdapter);
        // Tapping the empty view hides it and starts a new printer search.
        bottomMenuePopup.setOnEmptyClick(new PrintBottomMenuePopup.OnEmptyClick() {
            @Override
            public void emptyClick() {
                if (printHandler != null) {
                    if (bottomMenuePopup != null && bottomMenuePopup.isShowing()) {
                        bottomMenuePopup.setEmptyviewDisplay(false);
                    }
                    printHandler.findPrint();
                }
            }
        });
        bottomMenuePopup.showProgressBar();
        // The y offset is screen height minus 311dp in pixels; for example, on a 1920 px screen
        // where 311dp converts to 933 px, the offset is 987.
        bottomMenuePopup.showAtLocation(ll_qrcode_container, Gravity.CENTER, 0, DimenUtil.getScreenHeight() - DisplayUtil.dip2px(Supplies.getApplicationContext(), 311F));
        // When known devices exist, the empty view is hidden at once instead of waiting for a
        // search callback.
        if (printDeviceList.size() > 0) {
            if (bottomMenuePopup != null && bottomMenuePopup.isShowing()) {
                bottomMenuePopup.setEmptyviewDisplay(false);
            }
        }
    }

    /**
     * The handler and adapter are created only while printHandler is null, but both callbacks are
     * re-registered on every call; this matters because onDestroy sets them to null.
     */
    public void initPrintDevice() {

        if (printHandler == null) {
            printHandler = PrintHandler.getInstance(Supplies.getApplicationContext());
            mDeviceAdapter = new DeviceAdapter(new ArrayList<Device>());
            mDeviceAdapter.setOnItemClickListener(new DeviceAdapterItemClick(mDeviceAdapter, printHandler));
        }
        printHandler.setIDeviceSearch(new PrintHandler.IDeviceSearch() {
            @Override
            public void searchSuccess(List<Device> list) {
                mDeviceAdapter.addNewDeviceList(list);
                // The empty view shows only when a search returns an empty list.
                if (bottomMenuePopup != null && bottomMenuePopup.isShowing())
                    bottomMenuePopup.setEmptyviewDisplay(list.size() > 0 ? false : true);
            }

            @Override
            public void searchFail() {
                if (bottomMenuePopup != null && bottomMenuePopup.isShowing())
                    bottomMenuePopup.setEmptyviewDisplay(true);
            }
        });

        printHandler.setIDeviceState(new PrintHandler.IDeviceState() {
            @Override
            public void connectSuccess(List<Device> list) {
                mDeviceAdapter.addNewDeviceList(list);
                // Waits 300 ms on the app handler before printing. Printing needs printHandler to
                // still be non-null, which onDestroy may have changed, and qrCode to be non-empty.
                // The popup is dismissed only after a print has started.
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastTip.show("连接成功");
                        if (printHandler != null && !StringUtils.isEmpty(qrCode)) {
                            printHandler.startPrint(qrCode);
                            if (bottomMenuePopup != null && bottomMenuePopup.isShowing()) {
                                bottomMenuePopup.dismiss();
                            }
                        }
                    }
                }, 300);

            }

            @Override
            public void disConnect() {
                // While the popup is open, a disconnect shows the empty view and searches again;
                // otherwise the user only gets a toast asking to reconnect.
                if (bottomMenuePopup != null && bottomMenuePopup.isShowing()) {
                    bottomMenuePopup.setEmptyviewDisplay(true);
                    if (printHandler != null)
                        printHandler.findPrint();
                } else
                    ToastTip.show("已于打印机断开连接，请重新连接。");
            }

            @Override
            public void connectFail(List<Device> list) {
                mDeviceAdapter.addNewDeviceList(list);
            }

            @Override
            public void findDevice() {
                if (bottomMenuePopup != null && bottomMenuePopup.isShowing())
                    bottomMenuePopup.showProgressBar();
            }

            @Override
            public void pair(boolean isBonding, List<Device> deviceList) {
                // A successful bond refreshes the device list; a failed one only shows a toast
                // asking the user to tap again.
                if (isBonding)
                    mDeviceAdapter.addNewDeviceList(deviceList);
                else
                    ToastTip.show("蓝牙打印机配对失败，请重新点击尝试配对。");
            }
        });

        // With Bluetooth off, the system enable dialog is launched with request code 1, and no
        // print or search is started in this call.
        if (!printHandler.isOpenBluetooth()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            if (printHandler != null) {

                // When already connected, this prints immediately with no search; otherwise
                // findPrint starts discovery, whose results come back through IDeviceSearch.
                if (printHandler.isConnectSuccess()) {
                    if (!StringUtils.isEmpty(qrCode)) {
                        printHandler.startPrint(qrCode);
                    }
                } else {
                    printHandler.findPrint();
                }
            }
        }

    }


    /**
     * A missing "isBox" extra defaults to false, so the screen treats the code as a pallet code.
     */
    private void getData() {
        Intent intent = getIntent();
        boolean isBox = intent.getBooleanExtra("isBox", false);
        qrCode = intent.getStringExtra("QRCode");
        // Box mode hides the operate area and the print button and shows the code as one list row.
        // An empty code shows a toast and returns before the QR image is drawn.
        if (isBox) {//箱码
            rl_qr_operate.setVisibility(View.GONE);
            tv_title.setText("箱子详情");
            rl_print.setVisibility(View.INVISIBLE);
            if (StringUtils.isEmpty(qrCode)) {
                ToastTip.show("箱码异常无法展示");
                return;
            }
            MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder().setField(MultipleFields.ITEM_TYPE, ItemType.QRCODE_CANCHOOSE)
                    .setField(MultipleFields.TEXT, qrCode).build();
            scanCodeList.add(multipleItemEntity);
            boxAdapter.notifyDataSetChanged();
        } else {//托盘码
            tv_title.setText("完成码盘");
            rl_print.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(qrCode)) {
                getPalletBoxData(qrCode);
            } else {
                ToastTip.show("托盘码异常无法展示");
            }
        }
        if (!StringUtils.isEmpty(qrCode)) {
            // Encodes a 200 px QR bitmap synchronously on the main thread, then Glide loads that
            // bitmap into iv_qrcode with a center crop.
            Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(qrCode, 200);
            Glide.with(Supplies.getApplicationContext())
                    .load(bitmap)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_qrcode);
        }
    }

    /**
     * 获取该托盘上的箱子情况
     */
    private void getPalletBoxData(String code) {
        // Sends a GET to /stock/getPalletInfo with palletCode. A server error and a network
        // failure both show the same toast, and the request start and end hooks do nothing.
        HttpClient.builder()
                .params("palletCode", code)
                .url("/stock/getPalletInfo")
                .owner(this)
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
                    public void onError(int errorCode, JSONObject jsonObject) {
                        ToastTip.show("获取托盘信息失败");
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取托盘信息失败");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(final String response) {
                        // JSON parsing and row building run on the activity's thread pool to keep
                        // them off the main thread.
                        getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                // Expects a "data" array. For each element, boxCode becomes the
                                // row text, boxStatus becomes the CHECK field and id becomes the
                                // row ID.
                                JSONArray dataArr = JSON.parseObject(response).getJSONArray("data");
                                int size = dataArr.size();
                                MultipleItemEntity multipleItemEntity = null;
                                final ArrayList<MultipleItemEntity> items = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject = dataArr.getJSONObject(i);
                                    String boxCode = jsonObject.getString("boxCode");
                                    // fastjson getIntValue yields 0 when boxStatus is absent, so
                                    // such a box gets state 0.
                                    int state = dataArr.getJSONObject(i).getIntValue("boxStatus");
                                    String id = jsonObject.getString("id");
                                    multipleItemEntity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.QRCODE_CANCHOOSE)
                                            .setField(MultipleFields.TEXT, boxCode)
                                            .setField(MultipleFields.CHECK, state)
                                            .setField(MultipleFields.ID, id)
                                            .build();
                                    items.add(multipleItemEntity);
                                }
                                // The list is changed and the views are updated only on the main
                                // handler, because RecyclerView data must not change off the main
                                // thread.
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // addAll appends to any existing rows. For example, a
                                        // response with 12 boxes on an empty list shows "共12箱货物".
                                        scanCodeList.addAll(items);
                                        tv_boxnum.setText("共" + scanCodeList.size() + "箱货物");
                                        boxAdapter.notifyDataSetChanged();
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
     * Removing both callbacks stops the handler from calling into this destroyed activity. Nulling
     * the field also makes a pending 300 ms print runnable skip printing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (printHandler != null) {
            printHandler.setIDeviceState(null);
            printHandler.setIDeviceSearch(null);
            printHandler = null;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // The print button opens the device popup, or prints directly when a printer is
            // already connected.
            case R.id.rl_print:
                openDevicesView();
                break;
        }
    }
}
