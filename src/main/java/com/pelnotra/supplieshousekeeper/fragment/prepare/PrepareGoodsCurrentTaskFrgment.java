/*
 * Shows the stock-up tasks not yet confirmed on the server as a selectable list of box and pallet
 * rows. getListData fills dataList from "/stock/getUnconfirmPalletList", and the per-row CHECK
 * field drives the edit bar, the selection count in the title and the delete and finish-stock
 * requests. Tapping a row sends the host activity to its QR-code screen; the add menu sends it to
 * the scan screen. The print icon starts a Bluetooth print of that row's code through a
 * PrintHandler and a device picker popup. Scan, print and finish go through the permissions
 * dispatcher class, which calls startScan, startBluetooth or clickCommitFinish after its check.
 */
package com.pelnotra.supplieshousekeeper.fragment.prepare;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.adapter.DeviceAdapter;
import com.pelnotra.supplieshousekeeper.bean.Device;
import com.pelnotra.supplieshousekeeper.bean.StockUpTask;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.handler.PrintHandler;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;
import com.pelnotra.supplieshousekeeper.ui.popup.ConfirmPopup;
import com.pelnotra.supplieshousekeeper.ui.popup.PrepareAddPopup;
import com.pelnotra.supplieshousekeeper.ui.popup.PrintBottomMenuePopup;
import com.pelnotra.supplieshousekeeper.ui.print.DeviceAdapterItemClick;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.PrepareGoodsCurrentTaskRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.dimen.DimenUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment hosted by PrepareGoodsCurrentTaskActivity. onCreate casts the host to that type, and
 * the add icon, cancel and operate views it uses all belong to the activity.
 */
public class PrepareGoodsCurrentTaskFrgment extends BaseFragment {
    private static final String TAG = "PrepareGoodsCurrentTaskFrgment";


    /**
     * Root layout used only as the anchor view when the printer picker popup is shown.
     */
    private RelativeLayout rl_container;
    /**
     * Created in initAdapter during bindView, so it is null until the view is bound.
     */
    private PrepareGoodsCurrentTaskRecyclerAdapter mAdapter = null;
    /**
     * Handed to the adapter in initAdapter. The load success handler clears the adapter's data and
     * then appends to this list, and the selection loops read this list.
     */
    private final List<MultipleItemEntity> dataList = new ArrayList<>();
    /**
     * True means the next tap on tv_operate selects every row; false means it clears every row.
     * allChoose, cancleAllChoose, cancle and setEditTopBar each set it.
     */
    private boolean isAllChoose =true;
    /**
     * Number of checked rows, recounted in setEditTopBar and read by the nested post that updates
     * the title.
     */
    private int chooseNum=0;
    private EmptyView emptyview;
    private PrepareGoodsCurrentTaskActivity prepareGoodsCurrentTaskActivity;
    private Button bt_commitfinishpreparegoods;
    private Button bt_deletepreparegoods;
    /**
     * TEXT field (the order code) of the last row that was tapped or had its print icon pressed.
     * The print flow prints it, and the QR screen receives it.
     */
    private String code;
    /**
     * Created lazily by initPrintDevice and set back to null in onDestroy.
     */
    private PrintHandler printHandler;
    /**
     * Printer picker built in openDevicesView. Every printer callback checks isShowing before
     * touching it, so events that arrive while it is closed only update mDeviceAdapter.
     */
    private PrintBottomMenuePopup bottomMenuePopup;
    /**
     * Created together with printHandler, so both exist after the first initPrintDevice call.
     */
    private DeviceAdapter mDeviceAdapter;

    private RecyclerView ry_preparegoodscurrenttask_list;

    /**
     * Called from getListData, so the add icon's listener is set again on every reload. Both menu
     * choices clear the activity's pallet task id and qrcode before scanning, so the scan starts
     * with no row attached.
     */
    private void setOperateClick(){
        prepareGoodsCurrentTaskActivity.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrepareAddPopup prepareAddPopup = new PrepareAddPopup(mActivity);
                prepareAddPopup.setOnAddClick(new PrepareAddPopup.OnAddClick() {
                    @Override
                    public void addBox() {
                        // Box mode leaves the activity's clickOnlyBox flag as it was; only
                        // addPallet resets it.
                        prepareGoodsCurrentTaskActivity.setPalletTaskId("");
                        prepareGoodsCurrentTaskActivity.setQrcode("");
                        prepareGoodsCurrentTaskActivity.setAddBox(true);
                        // Goes through the permission check, which ends in startScan and switches
                        // the host to the scan fragment.
                        startScanWithCheck();
                        prepareAddPopup.dismiss();
                    }

                    @Override
                    public void addPallet() {
                        prepareGoodsCurrentTaskActivity.setPalletTaskId("");
                        prepareGoodsCurrentTaskActivity.setQrcode("");
                        prepareGoodsCurrentTaskActivity.setAddBox(false);
                        prepareGoodsCurrentTaskActivity.setClickOnlyBox(false);
                        startScanWithCheck();
                        prepareAddPopup.dismiss();
                    }
                });
                prepareAddPopup.showAsDropDown(prepareGoodsCurrentTaskActivity.iv_add);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs this concrete host type to call the prepare-specific setters and
        // showFragment.
        prepareGoodsCurrentTaskActivity = (PrepareGoodsCurrentTaskActivity) mActivity;


        // 取消操作
        mActivity.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancle();
            }
        });

        // The operate label flips between select-all and clear-all. isAllChoose records which
        // action the current label stands for.
        mActivity.tv_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAllChoose) {
                    allChoose();
                }else {
                    cancleAllChoose();
                }
            }
        });
    }

    /**
     * 取消全选
     */
    private void cancleAllChoose() {
        // Sets CHECK to 0 on every row, then posts a second runnable that refreshes the list and
        // shows a count of 0. Unlike cancle, it keeps the edit bar visible.
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                final int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    dataList.get(i).setField(MultipleFields.CHECK, 0);
                }
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        mActivity.setTopBarTitle("已选择"+0+"项");
                        mActivity.tv_operate.setText("全选");
                        // With nothing checked, the next tap on the operate view selects
                        // everything again.
                        isAllChoose = true;
                    }
                });
            }
        });
    }
    /**
     * 取消
     */
    private void cancle() {
        // Leaves edit mode altogether: clears every check, hides the edit bar and restores the
        // default title.
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    dataList.get(i).setField(MultipleFields.CHECK, 0);
                }
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting here means the next time the edit bar appears, the operate
                        // view starts as select-all.
                        isAllChoose =true;
                        hideEditBar();
                        mAdapter.notifyDataSetChanged();
                        mActivity.setTopBarTitle("当前任务列表");
                    }
                });
            }
        });
    }

    /**
     * 全选
     */
    private void allChoose() {
        // Checks every row. The title count is the list size taken on the main handler before the
        // inner post.
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                final int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    dataList.get(i).setField(MultipleFields.CHECK, 1);
                }
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        mActivity.setTopBarTitle("已选择"+size+"项");
                        mActivity.tv_operate.setText("取消全选");
                        // Every row is now checked, so the next tap on the operate view clears
                        // them all.
                        isAllChoose = false;
                    }
                });
            }
        });

    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_preparegoodscurrenttask;
    }
    /**
     * Not private, because the permissions dispatcher calls it once the scan permission check
     * passes.
     */
    void startScan() {
        if(mActivity instanceof PrepareGoodsCurrentTaskActivity){
            ((PrepareGoodsCurrentTaskActivity)this.mActivity).showFragment(PrepareFragmentType.PREPARE_SCAN_CODE);
        }

    }

    /**
     * Entry point for scanning. Calling startScan directly would skip the permission check.
     */
    public void startScanWithCheck(){
        PrepareGoodsCurrentTaskFrgmentPermissionsDispatcher.startScanWithPermissionCheck(this);
    }


    /**
     * 初始化控件
     * @param savedInstanceState
     * @param rootView
     */
    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        rl_container =(RelativeLayout)rootView.findViewById( R.id.rl_container );
        emptyview =(EmptyView) rootView.findViewById(R.id.emptyview);

        bt_commitfinishpreparegoods = (Button) rootView.findViewById(R.id.bt_commitfinishpreparegoods);
        // Both bottom buttons route to this fragment's onClick, which dispatches on the view id.
        bt_commitfinishpreparegoods.setOnClickListener(this);

        bt_deletepreparegoods = (Button)rootView.findViewById(R.id.bt_deletepreparegoods);
        bt_deletepreparegoods.setOnClickListener(this);


        ry_preparegoodscurrenttask_list = (RecyclerView) rootView.findViewById(R.id.ry_preparegoodscurrenttask_list);
        ry_preparegoodscurrenttask_list.setLayoutManager(new LinearLayoutManager(mActivity));

        // Runs last because it attaches the adapter to the RecyclerView found above and starts the
        // first data load.
        initAdapter();
    }

    /**
     * Recounts checked rows and sets the top bar to match. Example: with 5 rows and 2 checked, the
     * title reads "已选择2项", the label reads "全选" and isAllChoose becomes true. With all 5 checked,
     * the label reads "取消全选" and isAllChoose becomes false.
     */
    private void setEditTopBar() {
        if(mActivity == null){
            return;
        }
        // The count is taken on the main handler. Every view change is posted to the main handler,
        // because Android views may only be touched on the main thread.
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                final int size = dataList.size();
                chooseNum = 0;
                for (int i = 0; i < size; i++) {
                    final int check = (int) dataList.get(i).getField(MultipleFields.CHECK);
                    if (1 == check) {
                        chooseNum++;
                    }
                }
                // With no row checked, edit mode ends and the default title returns, so unchecking
                // the last box behaves like cancel.
                if(chooseNum > 0) {
                    Supplies.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // size was captured in the outer runnable, so "all chosen" means every
                            // row present when the count was taken.
                            if (chooseNum == size) {
                                mActivity.tv_operate.setText("取消全选");
                                isAllChoose = false;
                            } else {
                                mActivity.tv_operate.setText("全选");
                                isAllChoose = true;
                            }
                            showEditBar();
                            mActivity.setTopBarTitle("已选择"+chooseNum+"项");
                        }
                    });
                } else{
                    Supplies.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideEditBar();
                            mActivity.setTopBarTitle("当前任务列表");
                        }
                    });
                }
            }
        });
    }


    /**
     * Edit mode swaps the back and add icons for the cancel and operate controls. INVISIBLE keeps
     * their space in the top bar, so the layout does not shift.
     */
    private void showEditBar() {
        mActivity.rl_back.setVisibility(View.INVISIBLE);
        mActivity.iv_add.setVisibility(View.INVISIBLE);
        mActivity.tv_cancel.setVisibility(View.VISIBLE);
        mActivity.tv_operate.setVisibility(View.VISIBLE);
        mActivity.tv_operate.setTextColor(Color.parseColor("#171717"));
    }
    /**
     * Restores the normal top bar. It does not clear row checks or isAllChoose, so callers that
     * need a clean selection either reload the list or call cancle.
     */
    private void hideEditBar() {
        mActivity.rl_back.setVisibility(View.VISIBLE);
        mActivity.iv_add.setVisibility(View.VISIBLE);
        mActivity.tv_cancel.setVisibility(View.INVISIBLE);
        mActivity.tv_operate.setVisibility(View.INVISIBLE);
        mActivity.setTopBarTitle("当前任务列表");
    }


    private void initAdapter() {
        mAdapter = new PrepareGoodsCurrentTaskRecyclerAdapter(dataList);

        // Turns off item animations for this adapter, so rows appear without the adapter's entry
        // animation.
        mAdapter.setAnimationEnable(false);

        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                LoggerUtil.e(TAG, "onItemChildClick:" + position);
                // Clicking the checkbox has already toggled it, so CHECK is copied from its new
                // state before the bar is recomputed.
                if (view.getId() == R.id.cb_check) {
                    MultipleItemEntity collection =
                            (MultipleItemEntity) adapter.getData().get(position);
                    final int check = (int) collection.getField(MultipleFields.CHECK);
                    final CheckBox checkBox = (CheckBox) view;
                    collection.setField(MultipleFields.CHECK, (checkBox.isChecked()?1:0));
                    setEditTopBar();
                }

                // Remembers the row's code first, because the print flow and its delayed connect
                // callback read the code field rather than taking a parameter.
                if (view.getId() == R.id.iv_dayin) {
                    MultipleItemEntity collection =
                            (MultipleItemEntity) adapter.getData().get(position);
                    code = (String)collection.getField(MultipleFields.TEXT);
                    startBluetoothWithCheck();
                }
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Ignores clicks on entries that are not MultipleItemEntity, since the fields
                // below are read only from that type.
                if (!(adapter.getData().get(position) instanceof MultipleItemEntity)) {
                    return;
                }

                MultipleItemEntity collection = (MultipleItemEntity) adapter.getData().get(position);

                final int itemType = (int) collection.getField(MultipleFields.ITEM_TYPE);//箱还是托盘

                code = (String)collection.getField(MultipleFields.TEXT);//单号

                // Opening a row leaves edit mode, but the CHECK values stay on the rows.
                hideEditBar();
                // An opened row is edited as a pallet, whatever the last add session was.
                prepareGoodsCurrentTaskActivity.setAddBox(false);

                // Pallet rows carry their server id into the activity as the pallet task id, so
                // the QR screen works on that existing pallet.
                if(itemType==ItemType.CURRENTPREPAREGOODS_SCANED_PALLETTASK){
                    if(mActivity instanceof PrepareGoodsCurrentTaskActivity){
                        //已有托码单点击
                        prepareGoodsCurrentTaskActivity.setClickOnlyBox(false);
                        prepareGoodsCurrentTaskActivity.setQrcode(code);
                        String palletTaskId = (String) collection.getField(MultipleFields.ID);

                        prepareGoodsCurrentTaskActivity.setPalletTaskId(palletTaskId);

                        prepareGoodsCurrentTaskActivity.showFragment(PrepareFragmentType.PREPARE_QR_CODE,code);
                    }
                }
                //只有箱
                if(itemType==ItemType.CURRENTPREPAREGOODS_SCANED_ONLYBOXTASK){
                    prepareGoodsCurrentTaskActivity.setClickOnlyBox(true);
                    prepareGoodsCurrentTaskActivity.setPalletTaskId("");
                    prepareGoodsCurrentTaskActivity.setQrcode(code);
                    prepareGoodsCurrentTaskActivity.showFragment(PrepareFragmentType.PREPARE_QR_CODE,code);
                }
            }
        });

        ry_preparegoodscurrenttask_list.setAdapter(mAdapter);

        // Loads data only after the adapter is attached, so notifyDataSetChanged in the success
        // handler has a list to refresh.
        getListData();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (printHandler != null) {
            printHandler.setIDeviceState(null);
            printHandler.setIDeviceSearch(null);
            printHandler = null;
        }
    }
    /**
     * 开始打印
     */
    void startBluetooth() {
        openDevicesView();
    }


    /**
     * 蓝牙权限检测
     */
    public void startBluetoothWithCheck(){
        PrepareGoodsCurrentTaskFrgmentPermissionsDispatcher.startBluetoothWithPermissionCheck(this);
    }

    /**
     * 打印机服务初始化
     */
    public void initPrintDevice(){
        if(printHandler == null){
            printHandler = PrintHandler.getInstance(Supplies.getApplicationContext());
            mDeviceAdapter = new DeviceAdapter(new ArrayList<>());
            mDeviceAdapter.setOnItemClickListener(new DeviceAdapterItemClick(mDeviceAdapter, printHandler));
        }
        printHandler.setIDeviceSearch(new PrintHandler.IDeviceSearch() {
            @Override
            public void searchSuccess(List<Device> deviceList) {
                // The popup's empty view is shown only when the search found nothing. The adapter
                // gets the list even when the popup is closed.
                if(bottomMenuePopup != null && bottomMenuePopup.isShowing()){
                    if(deviceList.size() > 0){
                        bottomMenuePopup.setEmptyviewDisplay(false);
                    }else{
                        bottomMenuePopup.setEmptyviewDisplay(true);
                    }
                }
                mDeviceAdapter.addNewDeviceList(deviceList);
            }

            @Override
            public void searchFail() {
                if(bottomMenuePopup != null && bottomMenuePopup.isShowing()){
                    bottomMenuePopup.setEmptyviewDisplay(true);
                }
            }
        });
        printHandler.setIDeviceState(new PrintHandler.IDeviceState() {
            @Override
            public void connectSuccess(List<Device> deviceList) {
                mDeviceAdapter.addNewDeviceList(deviceList);
                // Shows the toast, prints and closes the picker 300 ms after the connect, on the
                // main handler. Printing happens only if a code was stored and the handler still
                // exists.
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastTip.show("连接成功");
                        if(printHandler != null && !StringUtils.isEmpty(code)){
                            printHandler.startPrint(code);
                            if(bottomMenuePopup != null && bottomMenuePopup.isShowing()){
                                bottomMenuePopup.dismiss();
                            }
                        }
                    }
                }, 300);
            }

            @Override
            public void disConnect() {
                // While the picker is open, a lost connection starts a new search with the empty
                // view hidden. When it is closed, the user only gets a toast.
                if(bottomMenuePopup != null && bottomMenuePopup.isShowing()){
                    bottomMenuePopup.setEmptyviewDisplay(true);
                    if(printHandler != null){
                        bottomMenuePopup.setEmptyviewDisplay(false);
                        printHandler.findPrint();
                    }
                }else{
                    ToastTip.show("已于打印机断开连接，请重新连接。");
                }

            }

            @Override
            public void connectFail(List<Device> deviceList) {
                // A failed connect puts the picker back into its searching state and shows the
                // empty view only when no devices are known.
                if(bottomMenuePopup != null && bottomMenuePopup.isShowing()){
                    bottomMenuePopup.showProgressBar();
                    if(deviceList.size() > 0){
                        bottomMenuePopup.setEmptyviewDisplay(false);
                    }else{
                        bottomMenuePopup.setEmptyviewDisplay(true);
                    }
                }

                mDeviceAdapter.addNewDeviceList(deviceList);
            }

            @Override
            public void findDevice() {
                if(bottomMenuePopup != null && bottomMenuePopup.isShowing()){
                    bottomMenuePopup.showProgressBar();
                }
            }
            @Override
            public void pair(boolean result, List<Device> deviceList) {
                // Only a successful pairing updates the device list; a failed one only shows a
                // toast.
                if (result) {
                    mDeviceAdapter.addNewDeviceList(deviceList);
                } else {
                    ToastTip.show("蓝牙打印机配对失败，请重新点击尝试配对。");
                }
            }
        });
        if (!printHandler.isOpenBluetooth()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Intent for a launched activity 用startActivityForResult方式访问一个Activity,为了在该Activity结束后取得相应的返回结果
            // Started from the activity so its onActivityResult gets code 1 and calls bluetoothOpen.
            mActivity.startActivityForResult(enableBtIntent, 1);
        } else {
            // The handler was just created or reused above, so this branch either prints straight
            // away or starts a search whose results reach the popup.
            if(printHandler != null){
                if(printHandler.isConnectSuccess()){
                    if(!StringUtils.isEmpty(code)) {
                        printHandler.startPrint(code);
                    }
                }else{
                    printHandler.findPrint();
                }
            }
        }
    }

    /**
     * 查找并连接蓝牙打印机
     */
    private void openDevicesView() {
        initPrintDevice();

        if (this.printHandler.isConnectSuccess()) {
            return;
        }
        mDeviceAdapter.clearDeviceList();
        List<Device> deviceList = this.printHandler.getPrintDeviceList();
        mDeviceAdapter.addNewDeviceList(deviceList);

        bottomMenuePopup = new PrintBottomMenuePopup(mActivity,mDeviceAdapter);

        // Tapping the empty view starts a new search and hides the empty view while it runs.
        bottomMenuePopup.setOnEmptyClick(new PrintBottomMenuePopup.OnEmptyClick() {

            @Override
            public void emptyClick() {
                if(printHandler != null) {
                    if(bottomMenuePopup!=null & bottomMenuePopup.isShowing()) {
                        bottomMenuePopup.setEmptyviewDisplay(false);
                    }
                    printHandler.findPrint();
                }
            }
        });
        //弹出蓝牙提示
        bottomMenuePopup.showProgressBar();

        // The y offset is screen height minus 311 dp in pixels. If dip2px turns 311 dp into 933
        // px, a 1920 px high screen gives 1920 - 933 = 987.
        bottomMenuePopup.showAtLocation(rl_container, Gravity.CENTER, 0, (DimenUtil.getScreenHeight() - DisplayUtil.dip2px(Supplies.getApplicationContext(),311)));

        // Known devices from the handler are already listed, so the empty view is hidden for them.
        // A search started by initPrintDevice may update it later.
        if(deviceList.size() >0){
            if(bottomMenuePopup!=null & bottomMenuePopup.isShowing()) {
                bottomMenuePopup.setEmptyviewDisplay(false);
            }
        }
    }


    /**
     * 获取未确认的备货任务列表
     */
    public void getListData() {
        HttpClient.builder()
                .url("/stock/getUnconfirmPalletList")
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
                    public void onError(int code, JSONObject errorJson) {
                        emptyview.setVisibility(View.VISIBLE);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        emptyview.setVisibility(View.VISIBLE);
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        mAdapter.getData().clear();
                        JSONObject jsonObject = JSON.parseObject(response);
                        // The response's "data" value is read as a string and parsed again, and
                        // its "resultList" array becomes the rows.
                        JSONObject dataObject = JSON.parseObject(jsonObject.getString("data"));
                        JSONArray products = dataObject.getJSONArray("resultList");

                        int len = products.size();
                        for(int i=0;i<len;i++){
                            JSONObject jsonObject1 = products.getJSONObject(i);

                            final int typein = jsonObject1.getIntValue("type");
                            // Example: an entry {"type":2,"id":"7","code":"A1"} becomes a box-only
                            // row with ID "7" and TEXT "A1". Any other type value, or a missing
                            // one read as 0, gives a pallet row.
                            final int type = typein==2 ? ItemType.CURRENTPREPAREGOODS_SCANED_ONLYBOXTASK:ItemType.CURRENTPREPAREGOODS_SCANED_PALLETTASK;//type为2是箱(5)，其余为托盘(4)
                            String id = jsonObject1.getString("id");

                            String text = products.getJSONObject(i).getString("code");

                            final MultipleItemEntity entity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, type)
                                    .setField(MultipleFields.ID,id)
                                    .setField(MultipleFields.TEXT, text)
                                    .setField(MultipleFields.CHECK, 0)//0是未选中
                                    .build();

                            dataList.add(entity);

                        }

                        mAdapter.notifyDataSetChanged();

                        // The empty view tracks the rebuilt list, so a successful load with no
                        // tasks shows it.
                        if(dataList.size()>0){
                            emptyview.setVisibility(View.INVISIBLE);
                        }else{
                            emptyview.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .build()
                .send(HttpMethod.GET);
        // Runs right after the request is sent, without waiting for its result, so the add menu is
        // wired on every load.
        setOperateClick();
    }

    /**
     * 权限请求结果交给 PermissionsDispatcher 处理
     * @param requestCode 请求码
     * @param permissions 请求的权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permissions dispatcher, which calls the pending startScan,
        // startBluetooth or clickCommitFinish if permission was granted.
        PrepareGoodsCurrentTaskFrgmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }



    /**
     * 点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Finish goes through a permission check first; delete runs directly.
        switch (view.getId()){
            case R.id.bt_commitfinishpreparegoods:
                startcommitFinishWithCheck();
                break;

            case R.id.bt_deletepreparegoods:
                //删除备货任务
                deletePrepareTask();
                break;
            default:
                break;
        }
    }

    /**
     * 删除备货任务
     */
    private void deletePrepareTask() {
        //获取已经选中的任务ID

        List<MultipleItemEntity> listData = mAdapter.getData();
        // Collects the server ids of checked rows. An empty selection stops with a toast before
        // any confirm dialog.
        int len = listData.size();

        final List<String> deleteList = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            final MultipleItemEntity item = listData.get(i);
            final int check = (int) item.getField(MultipleFields.CHECK);
            if (1 == check) {
                String text = (String)item.getField(MultipleFields.ID);
                deleteList.add(text);
            }
        }
        if(deleteList.size()<=0){
            ToastTip.show("请选择一个备货任务。");
            return;
        }

        ConfirmPopup confirmPopup = new ConfirmPopup(mActivity);
        confirmPopup.setConfirText("是否确认删除？");
        confirmPopup.setYesText("确认");
        confirmPopup.setNoText("取消");
        confirmPopup.setOnConfirmCallBack(new ConfirmPopup.OnConfirmCallBack() {
            @Override
            public void Yes() {
                // Ids are joined with commas, so ids "11" and "12" are sent as taskIds "11,12".
                final String deleteListStr = StringUtils.join(deleteList,",");

                //http请求删除接口
                HttpClient.builder()
                        .params("taskIds", deleteListStr)
                        .url("/stock/delUnconfirmTasks")
                        .owner(PrepareGoodsCurrentTaskFrgment.this)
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
                            public void onError(int code, JSONObject jsonObject) {
                                ToastTip.show("获取任务列表失败");
                            }
                        })
                        .failure(new IFailure() {
                            @Override
                            public void onFailure() {
                            }
                        })
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {

                                // After a delete, the edit bar is hidden and the list reloaded;
                                // the reload builds every row unchecked.
                                hideEditBar();

                                getListData();
                            }
                        })
                        .build()
                        .send(HttpMethod.POST);
            }
        });
        confirmPopup.show();
    }

    /**
     * 完成备货确认权限
     */
    public void startcommitFinishWithCheck(){
        PrepareGoodsCurrentTaskFrgmentPermissionsDispatcher.clickCommitFinishWithPermissionCheck(this);
    }


    /**
     * 完成备货确认提交
     */
    void clickCommitFinish() {
        //重置位置信息
        BaseActivity.resetLocation();
        //检查是否有已勾选
        boolean choose=false;
        // Finds whether any row is checked, stopping at the first one; the ids themselves are
        // gathered later in commitFinish.
        final List<MultipleItemEntity> listData = mAdapter.getData();
        int len = listData.size();

        for (int i = 0; i < len; i++) {
            final MultipleItemEntity item = listData.get(i);
            final int check = (int) item.getField(MultipleFields.CHECK);
            if (1 == check) {
                choose=true;
                break;
            }
        }
        if(!choose) {
            ToastTip.show("请至少选择一个任务");
            return;
        }


        // The location wait runs inside Yes, so the user confirms once and the retries happen
        // without showing the dialog again.
        ConfirmPopup confirmPopup = new ConfirmPopup(mActivity);
        confirmPopup.setConfirText("是否确认完成备货任务？");
        confirmPopup.setYesText("确认");
        confirmPopup.setNoText("取消");
        confirmPopup.setOnConfirmCallBack(new ConfirmPopup.OnConfirmCallBack() {
            @Override
            public void Yes() {
                // When no location is available yet and fewer than 5 attempts are counted, the
                // location check runs again 200 ms later on the main handler. At 5 or more the
                // submit is refused with a toast and the count is reset.
                if(!mActivity.getLocation()) {
                    if(BaseActivity.getGetLocationNum()<5) {
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Yes();
                            }
                        }, 200);
                    }else{
                        ToastTip.show("位置信息获取失败，确认完成备货失败。");
                        BaseActivity.resetLocationNum();
                        return;
                    }

                }else {
                    BaseActivity.resetLocationNum();

                    // Reached only once a location is available, so commitFinish always reads
                    // coordinates after a successful location check.
                    commitFinish();
                }
            }
        });
        confirmPopup.show();
    }

    /**
     * Builds one StockUpTask per checked row with the shared location fields and the row's server
     * id. The list is sent as the JSON body field "palletCodes" to "/stock/finishStock".
     */
    private void commitFinish(){
        final List<MultipleItemEntity> listData = mAdapter.getData();
        int len = listData.size();
        List<StockUpTask> recordsCollect=new ArrayList<>();

        for (int i = 0; i < len; i++) {
            final MultipleItemEntity item = listData.get(i);
            final int type = (int) item.getField(MultipleFields.ITEM_TYPE);

            if (1 == (int)item.getField(MultipleFields.CHECK)) {
                StockUpTask stockUpTask = new StockUpTask();
                // Latitude and longitude are turned into strings by concatenating them with an
                // empty string.
                stockUpTask.setLat(""+BaseActivity.latitude);
                stockUpTask.setLng(""+BaseActivity.longitude);
                stockUpTask.setProvince(BaseActivity.province);
                stockUpTask.setCity(BaseActivity.city);
                stockUpTask.setStockUpTaskId((String)item.getField(MultipleFields.ID));
                recordsCollect.add(stockUpTask);
            }
        }

        HttpClient.builder()
                .params("palletCodes", recordsCollect)
                .url("/stock/finishStock")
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
                    public void onError(int code, JSONObject errorJson) {
                        ToastTip.show("确认完成备货失败");
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("确认完成备货失败");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // On success the edit bar is hidden and the list reloaded, so the finished
                        // tasks drop out of the list.
                        hideEditBar();
                        getListData();
                    }
                })
                .build()
                .send(HttpMethod.POSTJSON);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden == false){
            hideEditBar();
            getListData();
        }
    }


}
